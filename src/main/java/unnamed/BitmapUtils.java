/*
 * Downloads an image over HTTP and decodes it into a Bitmap, blocking the calling thread until the
 * whole response body has been read into memory.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class BitmapUtils {

	public final static Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;

	/**
	 * Goes from the string to a URL, then a URI, then a GET through a new DefaultHttpClient, so a
	 * malformed address fails before any request is sent. Any exception is printed and logged and
	 * the method returns null; null also comes back when BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap downloadBitmap(String imageUrl) {
		URL newurl;
		Bitmap bitmap = null;
		try {
			newurl = new URL(imageUrl);

			HttpGet httpRequest = new HttpGet(
					newurl.toURI());

			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse response = httpclient
					.execute(httpRequest);

			HttpEntity entity = response.getEntity();

			BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);

			InputStream input = bufferedEntity.getContent();

			bitmap = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("BitmapUtils",
					"getImageFromWeb()--->Exception : "
							+ e.getMessage());
		}
		return bitmap;
	}
}
