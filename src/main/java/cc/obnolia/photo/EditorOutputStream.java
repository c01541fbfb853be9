/*
 * Wraps an Editor's file stream so that close, flush and both write methods never throw. Any
 * IOException from the wrapped stream is swallowed and recorded by setting editor.hasErrors, which
 * Editor.commit checks later.
 */
package cc.obnolia.photo;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class EditorOutputStream extends FilterOutputStream
{

    private EditorOutputStream(Editor editor, OutputStream outputstream)
    {
        super(outputstream);
        this.editor = editor;
    }

    EditorOutputStream(Editor editor, OutputStream outputstream, byte byte0)
    {
        this(editor, outputstream);
    }

    public final void close()
    {
        try
        {
            out.close();
        }
        catch(IOException ioexception)
        {
            editor.hasErrors = true;
        }
    }

    public final void flush()
    {
        try
        {
            out.flush();
        }
        catch(IOException ioexception)
        {
            editor.hasErrors = true;
        }
    }

    public final void write(int i)
    {
        try
        {
            out.write(i);
        }
        catch(IOException ioexception)
        {
            editor.hasErrors = true;
        }
    }

    /**
     * Passes the whole range to the wrapped stream in one call, since FilterOutputStream's default
     * would send it one byte at a time through write(int).
     */
    public final void write(byte abyte0[], int i, int j)
    {
        try
        {
            out.write(abyte0, i, j);
        }
        catch(IOException ioexception)
        {
            editor.hasErrors = true;
        }
    }

    final Editor editor;
}
