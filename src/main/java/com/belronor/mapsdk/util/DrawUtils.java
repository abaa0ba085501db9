package com.belronor.mapsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.weather.pangea.model.overlay.IconBuilder;
import com.belronor.mapsdk.log.MLog;

import java.util.MissingResourceException;

public final class DrawUtils {

    private DrawUtils() {
    }

    /**
     * Renders a vector drawable into a bitmap of its intrinsic size, scaling the vector by scaleRate.
     *
     * @param context    app Context.
     * @param resId      id of vector image
     * @param scaleRate  scale applied to the vector while it is rendered into the bitmap.
     * @return bitmap created
     */
    @NonNull
    static Bitmap getBitmapFromVectorDrawable( final Context context, final int resId, final float scaleRate ) {
        final Drawable drawable = ContextCompat.getDrawable( context, resId );
        // A null drawable is logged and turned into MissingResourceException, so callers get
        // either a bitmap or an exception.
        if ( drawable == null ) {
            MLog.e.tagMsg( "DrawUtils", "Invalid vector drawable resource ", resId );
            throw new MissingResourceException( "Vector drawable", "", "" );
        }
        // The bitmap keeps the intrinsic size whatever scaleRate is. A drawable with no intrinsic
        // size reports -1, which createBitmap rejects.
        final Bitmap bitmap = Bitmap.createBitmap( drawable.getIntrinsicWidth(),
                                                   drawable.getIntrinsicHeight(),
                                                   Bitmap.Config.ARGB_8888 );
        final Canvas canvas = new Canvas( bitmap );

        // Scale the vector while rendering it into the bitmap.
        drawable.setBounds( 0, 0, Math.round(canvas.getWidth() * scaleRate ), Math.round( canvas.getHeight() * scaleRate ));
        // With scaleRate 0.5, a 48x48 vector is drawn 24x24 in the top-left corner and the rest
        // stays transparent. Above 1, the drawing is cut off at the bitmap edges.
        drawable.draw( canvas );
        return bitmap;
    }

    @NonNull
    public static IconBuilder getIconBuilder( final Context context, final int resId, Integer color ) {
        final Drawable drawable = ContextCompat.getDrawable( context, resId );
        if ( drawable == null ) {
            MLog.e.tagMsg( "DrawUtils", "Invalid icon resource ", resId );
            throw new MissingResourceException( "Icon drawable", "", "" );
        }
        // A null color leaves the drawable's own colors.
        if ( null != color ) {
            drawable.setTint( color );
        }
        return new IconBuilder( drawable );
    }


    /**
     * Get a map icon from a vector drawable
     */
    @NonNull
    public static Icon getMapIconFromDrawable( final Context context,
                                               final int id,
                                               final float scaleRate ) {
        // The icon has the vector's intrinsic size; scaleRate only changes the drawn area inside
        // it.
        final Bitmap iconBitmap = getBitmapFromVectorDrawable( context, id, scaleRate );
        return IconFactory.getInstance( context ).fromBitmap( iconBitmap );
    }
}
