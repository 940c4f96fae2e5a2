package com.galvotro.apps.appt;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Host accommodation, not app code: on SDK 35 ImageView.setImageURI decodes a file by its
 * descriptor, which Robolectric's legacy graphics lacks; this reads the descriptor as a stream.
 * Registered for every test in robolectric.properties.
 */
@Implements(ImageDecoder.class)
public class FdImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source source) {
        return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, source);
    }
}
