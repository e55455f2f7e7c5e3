/*
 * Shows the about screen: the app name with its installed version name, and an HTML text whose
 * links can be tapped. onCreate lays the screen out edge-to-edge and pads the root by the system
 * bar insets. It then picks light or dark system bar icons from the luminance of the theme's
 * surface color, which resolveColorSurface supplies.
 */
package com.quarotor;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

@SuppressLint("SetTextI18n")
public class ActivityAbout extends AppCompatActivity  {
	
	/**
	 * Reads this package's own info. A NameNotFoundException yields null, which onCreate turns
	 * into an empty version name.
	 */
	private PackageInfo getPackageInfo() {
	    try {
	        return getPackageManager().getPackageInfo(getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        return null;
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EdgeToEdge.enable(this);
		setContentView(R.layout.activity_about);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		// Ensure status bar icons adjust to the current theme background (colorSurface)
		Window window = getWindow();
		int bgColor = resolveColorSurface();
		// Luminance runs from 0 to 1, and above 0.5 the surface counts as light, so the bars draw
		// dark icons. The white fallback gives 1, so the icons turn dark.
		boolean isLightBackground = ColorUtils.calculateLuminance(bgColor) > 0.5;
		WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
		insetsController.setAppearanceLightStatusBars(isLightBackground);
		insetsController.setAppearanceLightNavigationBars(isLightBackground);
		PackageInfo pInfo = getPackageInfo();
        String version_name = "";
        if (pInfo != null)
            version_name = pInfo.versionName;

		TextView tv;
		tv = findViewById(R.id.textView1);
		// With no package info this reads as the app name followed by " v" and nothing after it.
		tv.setText(this.getString(R.string.app_name) + " v" + version_name);
		tv = findViewById(R.id.textView2);
		// The two-argument fromHtml with a mode flag exists only from API 24, so older devices use
		// the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        tv.setText(Html.fromHtml(this.getString(R.string.text_about), Html.FROM_HTML_MODE_LEGACY));
		} else {
	        tv.setText(Html.fromHtml(this.getString(R.string.text_about)));
		}
        // Without this movement method the anchors in the HTML text would render but not open when
        // tapped.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private int resolveColorSurface() {
		// Resolve the theme's surface color to derive the luminance for the system bar icons.
		TypedValue typedValue = new TypedValue();
		// Passing true follows attribute references, so data holds the final resolved value rather
		// than a reference.
		if (getTheme().resolveAttribute(com.google.android.material.R.attr.colorSurface, typedValue, true)) {
			return typedValue.data;
		}
		// Fallback to white if the attribute cannot be resolved
		return ContextCompat.getColor(this, android.R.color.white);
	}


}
