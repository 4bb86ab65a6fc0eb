/*
 * Checks that a TextTemplate built from one list item drops the optional block of each field that
 * is set to null, including blocks that touch, such as Author's closing marker directly followed
 * by Title's opening one, and that a clone of the filled template renders the same text.
 */
package com.eb.util;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;

/**
 * The report templates hide the optional block of each empty field, as HTMLReport does.
 */
public class ReportJobsTextTemplateTest {

    @Test
    public void emptyFieldsHideTheirBlocksAlsoWhereBlocksTouch() throws Exception {
        String[] fields = { "Author", "Title", "Year", "Pages" };
        String[] singles = new String[fields.length];
        String[][] pairs = new String[fields.length][];
        // Builds the single marker and the opening and closing pair for each field; for Year these
        // are "<!-- Year -->", "<!-- *Year -->" and "<!-- /Year -->".
        for (int i = 0; i < fields.length; i++) {
            singles[i] = "<!-- " + fields[i] + " -->";
            pairs[i] = new String[] { "<!-- *" + fields[i] + " -->", "<!-- /" + fields[i] + " -->" };
        }
        TextTemplate template = new TextTemplate(new StringReader("<li>"
                + "<!-- *Author --><!-- Author -->.<!-- /Author --><!-- *Title --><i><!-- Title --></i><!-- /Title -->"
                + " in <!-- *Year --><!-- Year -->,<!-- /Year --> <!-- *Pages -->pages<!-- /Pages --></li>"), singles, pairs);
        for (int i = 0; i < fields.length; i++) {
            template.replace(singles[i], null);
            template.replace(pairs[i][0], null);
        }
        assertEquals("<li> in  </li>", template.toString());
        assertEquals("a copy keeps the hidden blocks hidden", "<li> in  </li>", template.clone().toString());
    }
}
