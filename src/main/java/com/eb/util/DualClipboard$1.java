package com.eb.util;
