// Stand-in for the scanner screen com.solvetec.app.zxing.activity.MipcaActivityCapture, which the
// tree lacks: there is no camera here, so it reads the code from an image file that the run names
// in the system property "scanner.image", decodes it with zxing, and returns the text in the extra
// "result" that its callers read, with the code's format (e.g. QR_CODE) in the extra "Barcode".
// Without a file, or with one that holds no code, it returns RESULT_CANCELED. The image is read
// with the JDK's ImageIO, so this screen runs on the JVM host.
package com.solvetec.app.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MipcaActivityCapture extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Result code = decode(System.getProperty("scanner.image"));
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", code.getText())
                    .putExtra("Barcode", code.getBarcodeFormat().name()));
        }
        finish();
    }

    private static Result decode(String path) {
        if (path == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                return null;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(bitmap);
        } catch (IOException | ReaderException e) {
            return null;
        }
    }
}
