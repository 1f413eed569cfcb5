/*
 * Turns sets of nearby POIs reported by RecommendedPOIsNotifier into a single system notification
 * when the user has enabled it. A singleton keeps the notify switch, mirrored in shared
 * preferences under mNotify, and the list of POIs last announced; each report is reduced to POIs
 * not in that list before anything is shown. Only filteredPOIsActive triggers notifications;
 * entered-POI and recommendation events are ignored.
 */
package com.taldenor.mycity.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import com.taldenor.mycity.core.data.PoiItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class LocalNotificationSender implements RecommendedPOIsNotifier.RecommendedPOIsNotifierObserver {

    private static LocalNotificationSender sInstance;

    public static LocalNotificationSender getInstance() {
        if(sInstance == null){
            sInstance = new LocalNotificationSender();
        }
        return sInstance;
    }

    public final static String BUNDLE_POI_ID="poi_id";
    /**
     * Static and loaded from preferences when the singleton is built; setNotify updates both the
     * field and the stored value, while getNotify reads preferences directly.
     */
    private static boolean mNotify;
    private Class<?> mNotifActivity;
    private int mIconNotification = R.drawable.ic_launcher;
    /**
     * A fixed id, so each new notification replaces the one still shown.
     */
    private final static int ID_NOTIF = 10;
    /**
     * Replaced only when a notification is posted. Example: with {A, B} stored, a report of {A, C}
     * announces C and stores {C}; a following report of {A, C} announces A again.
     */
    public static List<PoiItem> mLast = new LinkedList<>();

    private LocalNotificationSender(){
        Context context = MyCityApplication.INSTANCE;
        mNotify = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mNotify", false);
    }

    public static void setNotify(Boolean iNotify){
        mNotify=iNotify;
        Context context = MyCityApplication.INSTANCE;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("mNotify", iNotify).apply();
    }

    public static boolean getNotify(){
        Context context = MyCityApplication.INSTANCE;
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mNotify", false);
    }

    public void sendNotification(List<PoiItem> iPois) {
        // Removes from the caller's own list, so the caller sees it shrink.
        iPois.removeAll(mLast);
        Context context = null;
        // Nothing is posted until the core is loaded and supplies a context.
        if(MyCityCore.getInstance().isLoaded()) {
            context = MyCityCore.getInstance().getApplicationContext();
        }
        if(context != null) {
            if (iPois.size() > 0) {
                NotificationCompat.Builder mBuilder ;
                mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(mIconNotification)
                        .setNumber(iPois.size())
                        .setContentTitle(context.getString(R.string.mycity_near_you))
                        .setAutoCancel(true)
                        .setContentIntent(android.app.PendingIntent.getActivity(context, 0, new Intent(), 0));
                // Several POIs are listed one title per line in expanded text; substring drops the
                // trailing newline.
                if (iPois.size() > 1) {
                    String pois="";
                    for (PoiItem p : iPois) {
                        pois += p.getTitle(context) + "\n";
                    }
                    pois = pois.substring(0,pois.length()-1);
                    mBuilder.setContentText(context.getString(R.string.mycity_pois_near_you))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(pois));
                } else {
                    mBuilder.setContentText(iPois.get(0).getTitle(context));
                }
                // With a target activity set, tapping opens it with the first POI's id;
                // FLAG_UPDATE_CURRENT refreshes the extra on the reused pending intent. Otherwise
                // the empty intent set above is kept.
                if (mNotifActivity != null) {
                    Intent resultIntent = new Intent(context, mNotifActivity);
                    resultIntent.putExtra(BUNDLE_POI_ID, iPois.get(0).getId());
                    mBuilder.setContentIntent(android.app.PendingIntent.getActivity(context, 0, resultIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT));
                }
                Notification notification = mBuilder.build();
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                NotificationManager mNotifyMgr =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.notify(ID_NOTIF, notification);
                mLast.clear();
                mLast.addAll(iPois);
            }
        }
    }

    public void setMainActivityClass(Class<?> iNotifActivity){
        mNotifActivity = iNotifActivity;
    }

    public void setIconNotification(@DrawableRes int iIcon) {
        this.mIconNotification = iIcon;
    }

    @Override
    public void filteredPOIsActive(List<PoiItem> iAllPois, List<PoiItem> iNear) {
        if(mNotify) {
            sendNotification(iNear);
        }
    }
    @Override
    public void enteredPOIs(Set<PoiItem> iAllPois, Set<PoiItem> iEntered) {
    }

    @Override
    public void recommendedPOIs(@Nullable Set<PoiItem> iItems) {
    }
}
