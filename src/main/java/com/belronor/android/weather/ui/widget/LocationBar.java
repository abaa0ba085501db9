/*
 * A custom layout that shows the short description of the current location in its inner text view,
 * or a "searching" string while the location is null. It registers itself with the location
 * settings as a current-location listener while attached to a window and unregisters on detach. It
 * also re-reads the current location each time its window becomes visible. Listener callbacks are
 * posted to the view, so the text is set on the UI thread. In edit mode it only inflates its
 * layout.
 */
package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

public class LocationBar extends RelativeLayout
	implements
		CurrentLocationChangeListener
{
	private TextView mCurrentLocationBtn;
	private WSIAppLocationsSettings mLocationsSettings;

	public LocationBar( Context context ) {
		this( context, null );
	}

	public LocationBar( Context context, AttributeSet attrs ) {
		super( context, attrs );
		init();
	}

	private void init() {
		final LayoutInflater inflater = LayoutInflater.from( getContext() );
		inflater.inflate( R.layout.location_bar, this );

		// Layout previews run in edit mode, where the application context is not expected to be a
		// WSIApp, so setup stops here. The two fields then stay null, which is why each later hook
		// checks isInEditMode before using them.
		if( isInEditMode() ) return;

		final WSIApp app = ( WSIApp ) getContext().getApplicationContext();
		mLocationsSettings = app.getSettingsManager().getSettings( WSIAppLocationsSettings.class );
		mCurrentLocationBtn = Ui.viewById( this, R.id.current_location_btn );
	}

	private void update( WSILocation location ) {
		if( location == null ) {
			mCurrentLocationBtn.setText( R.string.searching );
		} else {
			mCurrentLocationBtn.setText( location.getShortDescription() );
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if( isInEditMode() ) return;
		mLocationsSettings.registerCurrentLocationChangeListener( this, false );
	}

	@Override
	public void onCurrentLocationChanged( final WSILocation location ) {
		// The text view is changed only from the posted Runnable, so this callback can be invoked
		// from any thread; the location is captured as a final local for that Runnable.
		post(
			new Runnable() {
				@Override
				public void run() {
					update( location );
				}
			}
		);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if( isInEditMode() ) return;
		mLocationsSettings.unregisterCurrentLocationChangeListener( this );
	}

	@Override
	protected void onWindowVisibilityChanged( int visibility ) {
		super.onWindowVisibilityChanged( visibility );
		if( isInEditMode() ) return;
		if( visibility == VISIBLE ) {
			// Reads the location straight from the settings rather than waiting for a callback, so
			// the bar is refreshed on every return to visibility.
			update( mLocationsSettings.getCurrentLocation() );
		}
	}

	@Override
	public void setOnClickListener( OnClickListener listener ) {
		// Clicks are routed to the inner button, so a listener set on this bar fires only when the
		// button area is tapped.
		mCurrentLocationBtn.setOnClickListener( listener );
	}
}
