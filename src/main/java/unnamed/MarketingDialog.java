/*
 * Shows a "New App" alert whose title, description and icon come from a semicolon-separated string
 * in the fragment arguments. The OK button opens the Google Play details page for the parsed
 * package, then broadcasts an action intent from the host activity.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welvabex.musciplaying.floating.miniplayer.R;

public class MarketingDialog extends DialogFragment {

	private ImageView imageView;
	private TextView  titleView,descriptionView;

	private String 
	iconUrl     = "", 
	packageName = "", 
	description = "",
	 title = "",
	 versionInfo ="";


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		return buildDialog(getActivity());
	}

	private Dialog buildDialog(FragmentActivity context) {

		Bundle data = getArguments();
		if(data!=null ){
			// A missing bundle or key leaves versionInfo null, so parsing is skipped and both text
			// views show empty text.
			versionInfo = data.getString("strVersionApp");
		}
		
		if (!TextUtils.isEmpty(versionInfo)) {
			// The string needs at least five fields; field 0 is not read. For example
			// "x;pkg;Title;Text;icon" yields package pkg, title Title, description Text and icon
			// URL icon.
			String [] listInfo = versionInfo.split(";");
			packageName = listInfo[1];
			title       = listInfo[2];
			description = listInfo[3];
			iconUrl     = listInfo[4];
		}
		
		View v = LayoutInflater.from(context).inflate(
				R.layout.activity_marketing, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("New App");
		builder.setCancelable(false);
		builder.setView(v);
		imageView         = (ImageView) v.findViewById(R.id.imageView);
		titleView         = (TextView) v.findViewById(R.id.tvTitle);
		descriptionView   = (TextView) v.findViewById(R.id.tvDescription);
	
		titleView.setText(""+title);
		descriptionView.setText(""+description);

		try {
			// Picasso shows the launcher icon while loading and on failure; an exception thrown
			// while starting the load is only printed, and the dialog is still built.
			Picasso.with(getActivity()).load(iconUrl)
			.placeholder(R.mipmap.ic_launcher)
			.error(R.mipmap.ic_launcher)
			.into(imageView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ packageName));
				// If no activity can handle the view intent, startActivity throws and the
				// broadcast below is not sent.
				startActivity(i);
				MarketingDialog.this.getActivity().sendBroadcast(new Intent ("action.welvabex.playings.ACTION_FORCE"));

			}
		});
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
