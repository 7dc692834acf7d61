package utils;

import java.io.UnsupportedEncodingException;

/**
 * A class that wraps the C-function for calculating phonetic distance between words.
 */
public class NativeLib
{

    /*
     * we assume that the native library is packaged
     * as lib<your-library-name-here>.so, in this case
     * "libso_native.so"
     *
     */
    static
    {
        // Loaded once when the class is initialised; if the library is missing, the first use of
        // NativeLib fails with an UnsatisfiedLinkError.
        System.loadLibrary("so_native");
    }

    // Native implementation with byte arrays
    public native int phondistbytearray(byte[] word1, byte[] word2);

    // Native implementation in C
    public native int phondist(String word1, String word2);

    // Converts both words to bytes and calls the byte array implementation
    public int phondist_utf(String word1, String word2)
    {
        byte[] array1;
        byte[] array2;

        // Get bytes as ISO-8859-1 (latin characters)
        try
        {
            // In ISO-8859-1 each Swedish letter such as å, ä or ö becomes one byte, while
            // characters outside Latin-1 become '?'.
            array1 = word1.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();

            try
            {
                // UTF-8 is tried only if ISO-8859-1 is unsupported, and then non-ASCII letters
                // take two bytes each.
                array1 = word1.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();

                // Get default byte encoding
                array1 = word1.getBytes();
            }
        }

        try
        {
            array2 = word2.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();

            try
            {
                array2 = word2.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e1)
            {
                e1.printStackTrace();

                // Get default byte encoding
                array2 = word2.getBytes();
            }
        }

        return phondistbytearray(array1, array2);
    }
}
