/*
 * Wraps another ExoPlayer DataSource and decrypts its bytes as they are read, using AES in ECB
 * mode without padding and the key given at construction. open builds the cipher and chains a
 * CipherInputStream over the upstream source. read pulls decrypted bytes from that stream, and
 * close drops the stream and closes upstream. So open must be called before read.
 */
package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.util.Assertions;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DecryptDataSource implements DataSource {

	private final DataSource upstream;
	private final byte[] key;
	private CipherInputStream cipherStream;

	public DecryptDataSource(DataSource upstream, byte[] key) {
		this.upstream = upstream;
		this.key = key;
	}

	@Override
	public long open(DataSpec dataSpec) throws IOException {
		Cipher cipher;
		try {
			// Cipher setup failures are rethrown unchecked because open may only throw
			// IOException.
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException(e);
		}

		SecretKeySpec key = new SecretKeySpec(this.key, "AES");
		try {
			cipher.init(Cipher.DECRYPT_MODE, key);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}

		DataSourceInputStream upstreamDataSpec = new DataSourceInputStream(upstream, dataSpec);
		cipherStream = new CipherInputStream(upstreamDataSpec, cipher);
		// -1 reports the length as unknown to the caller.
		return -1;
	}

	@Override
	public void close() throws IOException {
		cipherStream = null;
		upstream.close();
	}

	@Override
	public int read(byte[] buffer, int offset, int readLength) throws IOException {
		// Reading before open, or after close, fails this check.
		Assertions.checkState(cipherStream != null);
		int bytesRead = cipherStream.read(buffer, offset, readLength);
		return bytesRead < 0 ? -1 : bytesRead;
	}

}
