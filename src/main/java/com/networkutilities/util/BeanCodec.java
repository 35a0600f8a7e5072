/*
 * encode turns a bean into its text line and, for a file, appends the raw content; read parses one
 * line back and, for a file, then reads exactly the announced number of bytes from the same
 * stream. Both sides must agree on field order, which differs between KeyboardStringBean and
 * KeyboardIntegerBean. Malformed input surfaces as IOException, and end of stream as null.
 */
package com.networkutilities.util;

import com.networkutilities.bean.AioCommand;
import com.networkutilities.bean.FileBean;
import com.networkutilities.bean.KeyboardIntegerBean;
import com.networkutilities.bean.KeyboardStringBean;
import com.networkutilities.bean.MouseMoveBean;
import com.networkutilities.bean.RemoteBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The wire format: one UTF-8 text line per bean, its type and fields separated by single spaces,
 * the same over UDP (one bean per datagram), TCP and the Bluetooth stream:
 * <pre>
 * AioCommand id
 * MouseMoveBean x y
 * KeyboardStringBean state letter
 * KeyboardIntegerBean letter state
 * FileBean size name          (followed by size bytes of content)
 * </pre>
 * Text fields come last and escape backslash, line feed and carriage return as \\, \n and \r.
 */
public class BeanCodec {

    /**
     * Builds the line first, then appends file content after the newline; e.g. x=-3, y=7 encodes
     * as "MouseMoveBean -3 7\n", and a 4-byte file a.txt as "FileBean 4 a.txt\n" followed by those
     * 4 bytes.
     */
    public static byte[] encode(RemoteBean bean) {
        String line;
        byte[] content = null;
        if (bean instanceof AioCommand) {
            line = "AioCommand " + ((AioCommand) bean).getId();
        } else if (bean instanceof MouseMoveBean) {
            MouseMoveBean move = (MouseMoveBean) bean;
            line = "MouseMoveBean " + move.x + " " + move.y;
        } else if (bean instanceof KeyboardStringBean) {
            KeyboardStringBean key = (KeyboardStringBean) bean;
            // The text goes last because it may contain spaces; read splits into at most three
            // fields, so the rest of the line stays whole.
            line = "KeyboardStringBean " + key.state + " " + escape(key.letter);
        } else if (bean instanceof KeyboardIntegerBean) {
            KeyboardIntegerBean key = (KeyboardIntegerBean) bean;
            line = "KeyboardIntegerBean " + key.letter + " " + key.state;
        } else if (bean instanceof FileBean) {
            FileBean file = (FileBean) bean;
            content = file.getContent();
            // The byte count comes before the name so that the name, which may contain spaces, can
            // take the rest of the line; a null name is written as empty.
            line = "FileBean " + content.length + " " + escape(file.getFileName());
        } else {
            // A null bean fails every instanceof check and also lands here.
            throw new IllegalArgumentException("Unknown bean " + bean);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] lineBytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        out.write(lineBytes, 0, lineBytes.length);
        if (content != null) {
            out.write(content, 0, content.length);
        }
        return out.toByteArray();
    }

    /**
     * Reads the next bean from a stream (or from one datagram wrapped in a stream).
     *
     * @return null at the end of the stream
     */
    public static RemoteBean read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null) {
            return null;
        }
        // Limit 3 keeps spaces inside the trailing text; e.g. "KeyboardStringBean 3 hello world"
        // gives KeyboardStringBean, 3 and "hello world".
        String[] fields = line.split(" ", 3);
        try {
            switch (fields[0]) {
                case "AioCommand":
                    AioCommand command = new AioCommand();
                    command.setId(Integer.parseInt(fields[1]));
                    return command;
                case "MouseMoveBean":
                    MouseMoveBean move = new MouseMoveBean();
                    move.x = Short.parseShort(fields[1]);
                    move.y = Short.parseShort(fields[2]);
                    return move;
                case "KeyboardStringBean":
                    KeyboardStringBean stringKey = new KeyboardStringBean();
                    stringKey.state = Byte.parseByte(fields[1]);
                    // A line with no third field reads as empty text, as does a null letter
                    // written by escape.
                    stringKey.letter = fields.length > 2 ? unescape(fields[2]) : "";
                    return stringKey;
                case "KeyboardIntegerBean":
                    KeyboardIntegerBean integerKey = new KeyboardIntegerBean();
                    integerKey.letter = Byte.parseByte(fields[1]);
                    integerKey.state = Byte.parseByte(fields[2]);
                    return integerKey;
                case "FileBean":
                    // Loops because a stream read may return fewer bytes than asked; a negative
                    // size throws NegativeArraySizeException, which the catch below turns into
                    // IOException.
                    byte[] content = new byte[Integer.parseInt(fields[1])];
                    int read = 0;
                    while (read < content.length) {
                        int count = in.read(content, read, content.length - read);
                        if (count == -1) {
                            throw new IOException("File content cut short: " + line);
                        }
                        read += count;
                    }
                    return new FileBean(fields.length > 2 ? unescape(fields[2]) : "", content);
                default:
                    throw new IOException("Unknown bean: " + line);
            }
        } catch (RuntimeException e) {
            // Number format errors, a missing field and a negative file size all become
            // IOException carrying the offending line.
            throw new IOException("Bad bean line: " + line, e);
        }
    }

    /**
     * Collects bytes up to a line feed and decodes them as UTF-8 only at the end, so multi-byte
     * characters are not split. End of stream with no bytes gives null; a last line without a line
     * feed is still returned, and a carriage return before the line feed is kept.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            line.write(b);
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // Backslash is doubled first; doing it later would double the backslashes the other
        // replacements add. E.g. a, line feed, b becomes "a\nb" as four characters.
        return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash before n or r gives that control character, before anything else gives
            // the next character itself, so "\\" gives one backslash; a lone backslash at the end
            // is kept as is.
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                out.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
