/*
 * Reads text streams into a line count or an array of lines; on success each method reads the
 * stream to its end and closes it.
 */
package com.draranor.app.helper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class StringHelper {
    public static int countLines(InputStream inputStream){
        int lines = 0;
        try {
            LineNumberReader lnr = new LineNumberReader(new InputStreamReader(inputStream));
            lnr.skip(Long.MAX_VALUE);
            // getLineNumber counts line terminators, so 1 is added for the last line: an empty
            // stream counts as 1 and text ending in a newline counts one extra.
            lines = lnr.getLineNumber() + 1;
            lnr.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    public static String[] convertStreamToString(InputStream is) {
        // Stays empty if reading fails.
        String result[] = new String[0];
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            // The stream can be read only once, so the lines are gathered before the array is sized
            List<String> lines = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // sb is never cleared, so each entry holds every line so far: input a, b gives a\n
                // and then a\nb\n.
                sb.append(line).append("\n");
                lines.add(sb.toString());
            }
            result = lines.toArray(result);
            reader.close();
        }catch (IOException e){
            e.printStackTrace();
        }
        return result;
    }


    public static String[] getStringFromFile (InputStream inputStream){
        return convertStreamToString(inputStream);
    }
}
