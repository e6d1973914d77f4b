package H0;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.IOException;

/**
 * Stand-in for Glide's file descriptor rewinder under the name the image-header helper uses:
 * a() moves the descriptor back to the start of the file and returns it.
 */
public final class m_2 {
    private final ParcelFileDescriptor descriptor;

    public m_2(ParcelFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public ParcelFileDescriptor a() throws IOException {
        try {
            Os.lseek(descriptor.getFileDescriptor(), 0, OsConstants.SEEK_SET);
        } catch (ErrnoException e) {
            throw new IOException(e);
        }
        return descriptor;
    }
}
