/*
 * Stand-in Live2D 2 runtime (see jp/telvifen/Live2D.java): reads model data from a stream in this
 * stand-in's own plain text format. Tokens are separated by white space and "#" starts a comment
 * that runs to the end of the line. An object is one of:
 *   null                      no object
 *   id NAME                   a BaseDataID
 *   floats N v1 .. vN         a float[]
 *   list N object1 .. objectN an ArrayList
 *   pivots PARAM N v1 .. vN   a ParamPivots
 *   CLASS-NAME fields         a base data of that class, which reads its own fields
 */
package jp.telvifen.io;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.StringTokenizer;

import jp.telvifen.base.IBaseData;
import jp.telvifen.id.BaseDataID;
import jp.telvifen.param.ParamPivots;

public class BReader {
    private final BufferedReader in;
    private StringTokenizer tokens = new StringTokenizer("");

    public BReader(InputStream in) {
        this.in = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    private String next() throws IOException {
        while (!tokens.hasMoreTokens()) {
            String line = in.readLine();
            if (line == null) {
                throw new EOFException("model data ended early");
            }
            int comment = line.indexOf('#');
            tokens = new StringTokenizer(comment < 0 ? line : line.substring(0, comment));
        }
        return tokens.nextToken();
    }

    public int readInt() throws IOException {
        return Integer.parseInt(next());
    }

    private float readFloat() throws IOException {
        return Float.parseFloat(next());
    }

    private float[] readFloats() throws IOException {
        float[] values = new float[readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readFloat();
        }
        return values;
    }

    public Object readObject() throws IOException {
        String tag = next();
        switch (tag) {
            case "null":
                return null;
            case "id":
                return new BaseDataID(next());
            case "floats":
                return readFloats();
            case "list":
                int count = readInt();
                ArrayList<Object> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    list.add(readObject());
                }
                return list;
            case "pivots":
                return new ParamPivots(next(), readFloats());
            default:
                IBaseData data;
                try {
                    data = (IBaseData) Class.forName(tag).newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    throw new IOException("unknown model data: " + tag, e);
                }
                data.readV2(this);
                return data;
        }
    }
}
