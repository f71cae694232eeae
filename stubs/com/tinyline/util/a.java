/*
 * Stand-in for the inflater of the TinyLine utility library, which no package
 * registry serves. Only what QuestionReader calls: an InputStream that inflates
 * the raw deflate data of the wrapped stream, through java.util.zip.
 */
package com.tinyline.util;

import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class a extends InflaterInputStream
{
        public a(InputStream in, int size)
        {
                super(in, new Inflater(true), size);
        }
}
