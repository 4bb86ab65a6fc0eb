/*
 * Lets callers hand an implementer a new modified date.
 */
package com.eb.radi;

import java.util.Date;

interface DateDisplayer {
    void setModifiedDate(Date newDate);
}
