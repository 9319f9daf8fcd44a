/*
 * Shows a dialog holding a QR code for a link, with a close button and a line of instructions. The
 * link is encoded once per distinct value with ZXing. The code matrix is copied pixel by pixel
 * into an Android bitmap and drawn scaled into a fixed-size, white-backed image.
 */
package io.pelnoria.swiff.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

@Composable
fun QrLinkDialog(link: String, onClose: () -> Unit) {
    // Render the link as a black-on-white QR bitmap, recomputed only when the link changes
    val bitmap = remember(link) {
        // The requested encoding size in pixels, so a 640 by 640 matrix holds 409,600 cells to
        // copy.
        val size = 640
        // Sets a quiet-zone margin of 2 modules and error-correction level M, which lets a scanner
        // recover about 15 percent damaged codewords.
        val matrix = QRCodeWriter().encode(
            link,
            BarcodeFormat.QR_CODE,
            size,
            size,
            mapOf(
                EncodeHintType.MARGIN to 2,
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            )
        )
        // Sizes the bitmap from the matrix's own width and height rather than `size`, so it
        // matches whatever dimensions the writer returns.
        Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888).apply {
            for (y in 0 until matrix.height) {
                for (x in 0 until matrix.width) {
                    setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
                }
            }
        }.asImageBitmap()
    }
    AppDialog(
        title = "Scan to open link",
        onDismiss = onClose,
        buttons = {
            DialogButton("Close", onClose)
        },
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Scales the 640-pixel bitmap down to 260 dp. The white background and 8 dp padding
            // keep a light border around the code even on a dark dialog surface.
            Image(
                bitmap = bitmap,
                contentDescription = "QR code",
                modifier = Modifier.size(260.dp).background(Color.White).padding(8.dp),
            )
        }
        Text(
            text = "Scan this QR code with your phone to open the link.",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
