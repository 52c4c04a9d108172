/*
 * Wraps the stream that the multipart body is written to in a CountingOutputStream, so each write
 * MultipartEntity makes hands the running byte total to the listener. Each writeTo builds a new
 * counter, so a body written twice reports totals that start again from 0.
 */
package dk.taltaren.webservice.models;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body that tells its listener how many bytes have been written so far.
 */
@SuppressWarnings("deprecation")
public class NProgressMultipartEntity extends MultipartEntity
{
	public interface NProgressListener
	{
		/** Total number of bytes written of the body so far **/
		void transferred(long num);
	}

	private final NProgressListener listener;

	public NProgressMultipartEntity(final NProgressListener listener)
	{
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException
	{
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

	public static class CountingOutputStream extends FilterOutputStream
	{
		private final NProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final NProgressListener listener)
		{
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
			// Counts only after the delegate write returns, so a write that throws is never
			// counted. Writes of 4096 and then 1000 bytes report 4096, then 5096.
			transferred += len;
			if (listener != null)
				listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException
		{
			// The array override above forwards a whole block in one call, so a block is counted
			// once and does not also pass through here byte by byte.
			out.write(b);
			transferred++;
			if (listener != null)
				listener.transferred(transferred);
		}
	}
}
