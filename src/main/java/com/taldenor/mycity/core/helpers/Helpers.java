package com.taldenor.mycity.core.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.taldenor.mycity.core.MyCityApplication;
import com.taldenor.mycity.core.MyCityConsts;
import com.taldenor.mycity.core.R;
import com.taldenor.mycity.core.data.AbstractTouristicObjectItem;
import com.taldenor.mycity.core.data.DataManager;
import com.taldenor.mycity.core.data.IsSchedule;
import com.taldenor.mycity.core.data.PoiItem;
import com.taldenor.mycity.core.helpers.comparators.ScheduleComparators;
import com.taldenor.mycity.core.network.AbstractJsonStruct;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public final class Helpers {

    private static final String TAG = "Helpers";

    public static final int DEVICE_PLATFORM_ID = 2; // android.

    private static final int DEFAULT_USER_ID = -1;
    private static final String DEFAULT_FACEBOOK_ID = null;
    private static final String PROPERTY_REG_ID = "registration_id";
    public static final String DEFAULT_REG_ID = "";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final float KM = 1000;
    private static final MyCityConsts.ETravelMode DEFAULT_TRAVEL_TYPE = MyCityConsts.ETravelMode.UNKNOWN;
    private static final MyCityConsts.EGender DEFAULT_GENDER = MyCityConsts.EGender.UNKNOWN;

    public final class Prefs {
        private Prefs(){}
        public static final String PREF_FIRST_START = "is_first_start";
        public static final String PREF_INFO_TRAVEL = "info_travel_mode";
        public static final String PREF_INFO_BIRTHDAY = "info_birthday";
        public static final String PREF_INFO_GENDER_TYPE = "info_gender_type";
    }
    public static final String PREF_FACEBOOK_ID = "facebook_id";
    public static final String PREF_USER_ID = "user_id";

    private static DateTimeFormatter dtfApi = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private static DateTimeFormatter dtfDatabase = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static DateTimeFormatter dtfPeriods = DateTimeFormat.forPattern("HH:mm");

    /**
     * The naming policy maps Java field names to JSON keys, e.g. field mobileAppId to key
     * "mobile_app_id". The serializer and the deserializer for DateTime are registered separately,
     * and each handles only its own direction.
     */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(DateTime.class, new DateTimeDeserializer())
                .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
            .create();

    /**
     * Retourne l'objet créé à partir du JSON contenu dans le fichier.
     * @param pFile Le fichier contenant le JSON à récupérer
     * @param pClass La classe de l'objet à créer
     * @param <T> le type de retour souhaité
     * @return L'objet créé à partir du JSON stocké
     */
    public static <T extends AbstractJsonStruct> T getJsonFromFile(File pFile, Class<T> pClass) throws IOException, JsonSyntaxException {

        BufferedReader lReader = new BufferedReader(new FileReader(pFile));
        StringBuilder resultStringBuilder = new StringBuilder();
        String line;

        // Lines are joined without their line breaks. JSON allows no raw line break inside a
        // string, so the parsed result is unchanged.
        while ((line = lReader.readLine()) != null) {
            resultStringBuilder.append(line);
        }

        lReader.close();

        // An empty file makes Gson return null rather than throw.
        return GSON.fromJson(resultStringBuilder.toString(), pClass);
    }

    /**
     * Récupère les autres channels dans le cache.
     */
    public static <T extends AbstractJsonStruct> Set<T> getOtherChannelFromCache(File pFolder, Class<T> pClazz) {

        Set<T> lResult = new HashSet<T>();
        File[] appFileList = pFolder.listFiles();

        // Check null
        if (appFileList != null) {
            for (File file : appFileList) {

                // Only IOException is caught per file, so a directory or an unreadable entry is
                // logged and skipped. A JsonSyntaxException is unchecked and ends the whole scan.
                try {
                    T lJsonStruct = getJsonFromFile(file, pClazz);
                    lResult.add(lJsonStruct);
                } catch (IOException x) {
                    MyCityLog.e(TAG + "#getOtherChannelFromCache", x);
                }
            }
        }

        return lResult;
    }
    /**
     * Retourne le chemin interne du répertoire du cache associé à l'objet passé en paramètre
     * @param pFolder Le répertoire parent ou la base du nom de fichier
     * @param pJsonStruct L'objet que l'on voudrait ranger
     * @return Le nom du fichier à utiliser pour écrire le JSON
     */
    private static <T extends AbstractJsonStruct> File getFilePath(File pFolder, T pJsonStruct) {

        // The id-based name is used only for an existing directory and an AbstractObject. For
        // example, id 42 gives "id_42.json". In every other case pFolder itself is taken as the
        // target file.
        if (pFolder.isDirectory() && pJsonStruct instanceof AbstractJsonStruct.AbstractObject)
            pFolder = new File(pFolder, "id_"+((AbstractJsonStruct.AbstractObject) pJsonStruct).getId()+".json");
        return pFolder;
    }

    /**
     * Retourne le chemin interne du répertoire du cache associé à l'objet passé en paramètre
     */
    public static <T extends AbstractTouristicObjectItem> File getFilePath(File pFile, T pItem) {
        return getFilePath(pFile, pItem.getRawObject());
    }

    /**
     * Enregistre l'objet sous forme de JSON dans un fichier, si ce fichier n'existe pas encore.
     * @param pFile Le répertoire ou le fichier de destination
     * @param pJsonStruct L'objet à enregistrer
     */
    public static <T extends AbstractJsonStruct> void saveAsFile(final File pFile, final T pJsonStruct) throws IOException {

        final File lFileDest = getFilePath(pFile, pJsonStruct);

        // createNewFile returns false when the file already exists, so an existing cache file is
        // never overwritten. When getFilePath leaves an existing directory unchanged, nothing is
        // written at all.
        if (lFileDest.createNewFile()) {
            FileWriter lFileWriter = new FileWriter(lFileDest);
            GSON.toJson(pJsonStruct, lFileWriter);
            lFileWriter.close();
        }
    }

    public static String convertDatabaseDateTimeToApiDateTime(String pDateTime)
    {
        // The offset in the input is parsed, but the result is printed in the default time zone
        // without any offset.
        return DateTime.parse(pDateTime, dtfDatabase).toString(dtfApi);
    }

    /**
     * Remplace une valeur dans un JSON
     * @param pDb Le JSON à compléter
     * @param pKey La clef
     * @param pValue La valeur
     * @throws JSONException
     */
    public static void replaceJsonValue(JSONObject pDb, String pKey, Object pValue)
            throws JSONException
    {
        pDb.put(pKey, pValue);
    }

    /**
     * Retourne la valeur sous forme de boolean d'une ressource
     * @param pR Le contexte contenant la ressource
     * @param pContent La ressource à lire
     * @return le bouléen associé à la ressource
     */
    public static boolean getBooleanFromR(Context pR, int pContent)
    {
        // Only "true", in any case, gives true; every other resource text gives false.
        return pR.getResources().getString(pContent).equalsIgnoreCase("true");
    }

    public static String getRString(Context pR, int pContent)
    {
        return pR.getResources().getString(pContent);
    }

    public static String getRString(Context pR, int pContent, Object... pArgs)
    {
        return pR.getResources().getString(pContent, pArgs);
    }

    public static String getRQuantityString(Context pR, int pContent, int pAmount)
    {
        return pR.getResources().getQuantityString(pContent, pAmount);
    }

    public static String getRQuantityString(Context pR, int pContent, int pAmount, Object... pArgs)
    {
        return pR.getResources().getQuantityString(pContent, pAmount, pArgs);
    }

    /**
     * Merge un JSON avec un autre. Ils doivent être tous les deux unité, comme {}. Les valeurs de pFrom remplacent celles de pDb.
     * @param pDb Un JSON de base
     * @param pFrom Un JSON à fusionner
     * @return le JSON en question
     * @throws JSONException
     */
    public static JSONObject merge(String pDb, String pFrom) throws JSONException {
        JSONObject lDb = new JSONObject(pDb);
        JSONObject lFrom = new JSONObject(pFrom);
        Iterator<String> lIt = lFrom.keys();

        while (lIt.hasNext())
        {
            String lK = lIt.next();
            // Keys of pFrom overwrite those of pDb one level deep only. A nested object in pFrom
            // replaces the whole nested object in pDb.
            lDb.put(lK, lFrom.get(lK));
        }
        return lDb;
    }

    /**
     * Sert à générer une pièce de JSON.
     * @param pDb Le JSON parent
     * @param pK La clef de la pièce de JSON à générer.
     * @param pV La valeur de la pièce de JSON à générer
     * @return Le JSON parent complété.
     */
    public static String merge(String pDb, String pK, String pV)
    {
        // pV is inserted raw, so string values must already be quoted, and pK is not escaped.
        // merge("", "a", "1") gives "a":1, and merging that with "b", "2" gives "a":1,"b":2. The
        // braces are left to the caller.
        if (!pDb.equals(""))
            pDb += ",";
        return pDb + "\""+pK+"\":"+pV;
    }

    /**
     * Merge un JSON et un String contenant un JSON.
     * @param pDb Le JSON de base
     * @param pFrom Le String à injecter
     * @return Le JSON complété
     * @throws JSONException
     */
    public static JSONObject merge(JSONObject pDb, String pFrom) throws JSONException {

        // pDb is modified in place, and the same instance is returned.
        JSONObject lFrom    = new JSONObject(pFrom);
        Iterator<String> lIt = lFrom.keys();

        while (lIt.hasNext()) {
            String lK = lIt.next();
            pDb.put(lK, lFrom.get(lK));
        }

        return pDb;
    }

    public static Locale getLocale(@NotNull Context context) {
        // The locale is read once and cached in smCurrentLocale. Later configuration changes are
        // not picked up, and the no-argument overload returns the default locale until this has
        // run.
        if (smCurrentLocale == null) {
            final Configuration configuration = context.getResources().getConfiguration();

            // Version are SDK dependent
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                smCurrentLocale = configuration.locale;
            else
                smCurrentLocale = configuration.getLocales().get(0);

        }

        return smCurrentLocale;
    }

    public static Locale getLocale()
    {
        if (smCurrentLocale == null)
            return Locale.getDefault();
        return smCurrentLocale;
    }

    public static String getLanguage(@NonNull Context context) {
        Locale lCurrentLanguage = getLocale(context);

        return lCurrentLanguage != null ? lCurrentLanguage.getLanguage() : "en";
    }

    public static String getLanguage()
    {
        Locale lCurrentLanguage = getLocale();

        return lCurrentLanguage != null ? lCurrentLanguage.getLanguage() : "en";
    }

    /**
     * Prend un string et le convertit en string compatible
     * avec une liste JSON.
     *
     * @param   pType   Le type attendu
     * @param   pJson   Le string à convertir
     * @return  Une string représentant une liste JSON valide
     */
    public static <T extends AbstractJsonStruct> String toJsonList(Class<T> pType, String pJson) {
        if (pType != null && pJson != null && !pJson.isEmpty()) {
            // pType must be a nested class. The check looks at the simple name of the class that
            // declares it, so any type declared inside a class named like AbstractList or
            // AbstractModuleList is wrapped.
            String lName = pType.getDeclaringClass().getSimpleName();
            if (lName.equals(AbstractJsonStruct.AbstractList.class.getSimpleName())
                    || lName.equals(AbstractJsonStruct.AbstractModule.AbstractModuleList.class.getSimpleName()))
            {
                // This checks the text from index 2, so an input that already starts exactly with
                // {"list" is left as is. For example, "[1,2]" becomes {"list":[1,2]}. Any
                // whitespace before "list" makes the check fail, and the text is wrapped again.
                if (!pJson.startsWith("list", 2))
                    pJson = "{\"list\":" + pJson + "}";
            }
        }
        return pJson;
    }

    /**
     * Prend un string et le convertit en string compatible
     * avec une liste JSON.
     * 
     * @param   pJson   Le string à convertir
     * @return  Une string représentant une liste JSON valide
     */
    public static String toJsonList(String pJson) {
        if (pJson != null && !pJson.isEmpty()) {
            // Only input whose very first character is '[' is wrapped. Leading whitespace or an
            // object is returned unchanged.
            if (pJson.startsWith("["))
                pJson = "{\"list\":" + pJson + "}";
        }

        return pJson;
    }

    /**
     * Met la première lettre en majuscule et le reste en minuscules.
     */
    public static String ucFirst(String pString) {
        // pString must be non-empty. For example, "pARIS" gives "Paris". The default locale's case
        // rules apply.
        return pString.substring(0, 1).toUpperCase(Locale.getDefault()) + pString.substring(1).toLowerCase(Locale.getDefault());
    }

    /**
     * Hash MD5 d'un texte.
     * Les zéros de tête de chaque octet ne sont pas conservés.
     *
     * @param   pInput  Le texte à hacher
     * @return  Le hash en hexadécimal, ou une chaîne vide si MD5 n'est pas disponible
     */
    public static String md5(String pInput) {
        try {
            MessageDigest lMd = MessageDigest.getInstance("MD5");
            lMd.reset();
            lMd.update(pInput.getBytes());
            byte[] lDigest = lMd.digest();
            StringBuilder lHex = new StringBuilder();

            // Integer.toHexString drops the leading zero of each byte. So 0x05 gives "5" and 0xab
            // gives "ab", and the result can be shorter than 32 characters. It is not the same
            // text as a zero-padded MD5 hex string.
            for (byte anDigest : lDigest)
                lHex.append(Integer.toHexString(anDigest & 0xff));
            return lHex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Lit tout le contenu d'un flux en UTF-8.
     */
    public static String convertStreamToString(InputStream pStream) {
        // "\A" correspond au début de l'entrée : le flux est lu d'un seul bloc
        Scanner lScanner = new Scanner(pStream, "UTF-8").useDelimiter("\\A");
        // The Scanner is not closed here, so the stream stays open and the caller owns closing it.
        return lScanner.hasNext() ? lScanner.next() : "";
    }

    public static boolean toBoolean(Object pBool) {
        // Anything that is not a Boolean, null included, counts as true.
        if (pBool instanceof Boolean)
            return (Boolean) pBool;
        return true;
    }

    public static boolean checkPlayServices(Context pContext) {
        // Any status other than SUCCESS gives false, including ones the user could resolve by
        // updating.
        if (ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(pContext))
            return true;
        return false;
    }

    public static Integer getUserId(final Context pParent) {
        // A null context yields -1, while a context with no stored id yields null. Callers see two
        // different values for "no user".
        if(pParent == null) {
            return DEFAULT_USER_ID;
        }

        final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pParent);
        final int lUserId = lPrefs.getInt(PREF_USER_ID, DEFAULT_USER_ID);

        // -1 is stored as the marker for "no user", so setUserId(-1) and resetUserId have the same
        // effect.
        return lUserId == DEFAULT_USER_ID ? null : lUserId;
    }

    public static void setUserId(final Context pParent, final int pUserId) {
        Log.i("VisitorID","ID: "+pUserId);
        PreferenceManager.getDefaultSharedPreferences(pParent).edit().putInt(PREF_USER_ID, pUserId).apply();
    }

    public static void resetUserId(final Context pParent) {
        setUserId(pParent, DEFAULT_USER_ID);
    }

    public static String getFacebookId(final Context pParent) {
        final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pParent);
        return lPrefs.getString(PREF_FACEBOOK_ID, DEFAULT_FACEBOOK_ID);
    }

    public static boolean setFacebookId(final Context pParent, final String pFacebookId) {
        Log.i("User","FB_ID="+pFacebookId);
        final String lPreviousFbId = getFacebookId(pParent);
        // DEFAULT_FACEBOOK_ID is null, so the != test is a null check before equals. The method
        // returns false only when a non-null stored id equals the new one. Storing null goes
        // through putString with null, which removes the key, and it always reports true.
        if (lPreviousFbId != DEFAULT_FACEBOOK_ID && lPreviousFbId.equals(pFacebookId))
            return false;

        PreferenceManager.getDefaultSharedPreferences(pParent).edit().putString(PREF_FACEBOOK_ID, pFacebookId).apply();
        return true;
    }

    public static boolean resetFacebookId(final Context pParent) {
        return setFacebookId(pParent, DEFAULT_FACEBOOK_ID);
    }

    public static Bitmap getBitmapFromAsset(Context pContext, String pImagePath) {
        if (pContext == null)
            return null;

        AssetManager lAssetManager = pContext.getAssets();

        try {
            // Returns null both when the asset cannot be opened and when it cannot be decoded.
            return BitmapFactory.decodeStream(lAssetManager.open(pImagePath));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Superpose une bitmap sur une autre, à partir du coin supérieur gauche.
     *
     * @param pBase     La bitmap de fond
     * @param pOverlay  La bitmap à dessiner par-dessus
     * @return  Une nouvelle bitmap de la taille du fond
     */
    public static Bitmap overlay(Bitmap pBase, Bitmap pOverlay) {
        Bitmap lResult = Bitmap.createBitmap(pBase.getWidth(), pBase.getHeight(), pBase.getConfig());
        Canvas lCanvas = new Canvas(lResult);
        lCanvas.drawBitmap(pBase, new Matrix(), null);
        // The overlay is drawn after the base, so it sits on top. Anything beyond the base's
        // bounds is clipped.
        lCanvas.drawBitmap(pOverlay, 0f, 0f, null);
        return lResult;
    }

    /**
     * Superpose une bitmap sur une autre, à la position indiquée.
     *
     * @param pBase     La bitmap de fond
     * @param pOverlay  La bitmap à dessiner par-dessus
     * @param pLeft     La position horizontale de la superposition
     * @param pTop      La position verticale de la superposition
     * @return  Une nouvelle bitmap de la taille du fond
     */
    public static Bitmap overlay(Bitmap pBase, Bitmap pOverlay, float pLeft, float pTop) {
        Bitmap lResult = Bitmap.createBitmap(pBase.getWidth(), pBase.getHeight(), pBase.getConfig());
        Canvas lCanvas = new Canvas(lResult);
        lCanvas.drawBitmap(pBase, new Matrix(), null);
        lCanvas.drawBitmap(pOverlay, pLeft, pTop, null);
        return lResult;
    }

    /**
     *  Convertit une image en fichier PNG
     * @param PathIn    Le chemin d'accès à l'image source
     * @param pOut      Le fichier PNG de sortie
     * @throws IOException
     */
    public static void fileToPNG(String PathIn, File pOut) throws IOException {

        // Vérifie l'existance du ficher.
        if (!pOut.exists()) {

            // Vérifie l'existance du répertoire
            if (!pOut.getParentFile().exists())
                if (!pOut.getParentFile().mkdirs())
                    throw new IOException();

            // Vérifie la création du fichier
            if (!pOut.createNewFile())
                throw new IOException();
        }

        // Défini un BMP
        Bitmap lBmp = BitmapFactory.decodeFile(PathIn);

        // PNG is lossless, so the quality value 100 is ignored. The output file was created before
        // decoding, so a failed decode leaves an empty file behind.
        if (lBmp != null) {

            // Sauvegarde le fichier.
            lBmp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(pOut));

            // Libère le BMP du HEAP
            lBmp.recycle();
        } else {
            throw new IOException("File from don't exist");
        }
    }

    public static void copyDataBase(Context pContext, String pDbFile) {
        try {

            // Init variables
            File    lMapFile    = pContext.getDatabasePath(pDbFile);

            // Vérifie la présence de la base de donnée, sinon crée son répertoire et son fichier
            if (lMapFile.exists()
                    || (lMapFile.getParentFile().exists() || lMapFile.getParentFile().mkdirs()) && lMapFile.createNewFile()) {

                // Créer le flux de sortie
                OutputStream    lOutput     = new FileOutputStream(lMapFile);
                InputStream     lInput      = pContext.getAssets().open(pDbFile);
                // The buffer holds the resource value × 1024 bytes, e.g. 8 → 8192. A value of 0
                // gives an empty buffer, read then returns 0, and nothing is copied.
                byte[]          lBytes      = new byte[pContext.getResources().getInteger(R.integer.param_mycity_assets_map_max_size_mb) * 1024];
                int             lByteRead;

                // Remplir de base de donnée
                while ((lByteRead = lInput.read(lBytes)) > 0)
                    lOutput.write(lBytes, 0, lByteRead);

                // Close streams
                lInput.close();
                // FileOutputStream truncated the file when it was opened, so any existing database
                // is replaced by the asset on every call that reaches here.
                lOutput.flush();
                lOutput.close();

                Log.i(TAG+"#copyDataBase", "Done copy " + pDbFile);

            }
        } catch (IOException lEx) {
            MyCityLog.e(TAG+"#copyDataBase", lEx, "Error copy " + pDbFile);
        }
    }

    /**
     * Retourne la version de l'application.
     *
     * @param   pParent Le contexte parent de l'application.
     * @return  Le numéro de version affichable de l'application.
     */
    public static String getAppVersionName(Context pParent) {
        try {
            // A missing package manager gives an empty name. The lookup is for this app's own
            // package.
            return pParent.getPackageManager() != null
                    ? pParent.getPackageManager().getPackageInfo(pParent.getPackageName(), 0).versionName : "";
        } catch (PackageManager.NameNotFoundException exception) {
            throw new RuntimeException("Could not get package name: " + exception);
        }
    }

    /**
     * Retourne la version de l'application.
     *
     * @param   context Le contexte parent de l'application.
     * @return  Le numéro de version de l'application.
     */
    protected static int getAppVersion(final Context context) {

        // -1 for a null context. It never equals a stored version, so getRegistrationId then
        // reports no id.
        if (context == null) {
            Log.w(TAG, "Context is null, app version returned is -1");
            return -1;
        }
        try {
            return context.getPackageManager() != null
                    ? context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode : -1;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Crée un marqueur de carte à partir d'une bitmap redimensionnée à la largeur indiquée.
     *
     * @param   pBitmap     La bitmap du marqueur
     * @param   pWidthDp    La largeur souhaitée en dp
     * @param   pContext    Le contexte courant
     * @return  Le marqueur, en conservant les proportions de la bitmap
     */
    public static BitmapDescriptor getMarkerFromAssets(Bitmap pBitmap, float pWidthDp, Context pContext) {
        // applyDimension converts dp to pixels and the cast truncates. For example, 48 dp at a
        // density of 2 gives 96 px. The result must be at least 1 px, or createScaledBitmap
        // throws.
        int lWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pWidthDp, pContext.getResources().getDisplayMetrics());
        // The height keeps the aspect ratio with integer division. For example, a 100×150 bitmap
        // at a width of 96 gives a height of 150·96/100 = 144.
        return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(pBitmap, lWidth,
                pBitmap.getHeight() * lWidth / pBitmap.getWidth(), true));
    }

    /**
     * Retourne les informations de l'installation courante de l'application.
     *
     * @param   pContext    Le contexte courant
     * @return  Un tableau contenant l'installation courante
     */
    public static SerializationFormatters.JsonInstalledApps[] getAppSettings(Context pContext) {
        String lVersionName = getAppVersionName(pContext);
        String lModel = Build.MODEL;
        String lOsVersion = Build.VERSION.RELEASE;
        String lUniqueId = UniqueID.id(pContext);
        String lRegistrationId = getRegistrationId(pContext);
        int lMobileAppId = DataManager.getInstance().getMobileAppId();
        String lReferrer = PreferenceManager.getDefaultSharedPreferences(pContext).getString("referrer", null);

        return new SerializationFormatters.JsonInstalledApps[]{new SerializationFormatters.JsonInstalledApps(lVersionName,
                lModel, DEVICE_PLATFORM_ID, lOsVersion, lUniqueId, lRegistrationId, lMobileAppId, lReferrer)};
    }

    /**
     * Retourne l'identifiant d'enregistrement GCM stocké. Une chaîne vide est retournée si aucun
     * identifiant n'est stocké ou si la version de l'application a changé depuis l'enregistrement.
     *
     * @param   pParent Le contexte parent de l'application
     * @return  L'identifiant d'enregistrement, ou une chaîne vide
     */
    public static String getRegistrationId(final Context pParent) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pParent);
        final String registrationId   = prefs.getString(PROPERTY_REG_ID, DEFAULT_REG_ID);

        // Check id
        if (registrationId.equals("")) {
            Log.i("GoogleCloudMessaging", "Registration not found.");
            return "";
        }

        // Integer.MIN_VALUE is the default, so an id stored without a version never counts as
        // matching the current versionCode. The id is therefore treated as absent after every app
        // update until registration runs again.
        final int storedAppVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        final int currentAppVersion = getAppVersion(pParent);

        // Check version
        if (storedAppVersion != currentAppVersion) {
            Log.i("GoogleCloudMessaging", "App version changed.");
            return "";
        }

        return registrationId;
    }

    /**
     * Stocke l'identifiant d'enregistrement GCM et la version courante de l'application.
     *
     * @param   pParent         Le contexte parent de l'application
     * @param   pRegistrationId L'identifiant d'enregistrement
     */
    private static void storeRegistrationId(final Context pParent, final String pRegistrationId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pParent);
        final int appVersion = getAppVersion(pParent);
        Log.i("GoogleCloudMessaging", "Saving regId on app version " + appVersion);
        // The id and the version are written in one editor, so they are applied together and
        // getRegistrationId never sees one without the other.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, pRegistrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    public static void resetRegistrationId(Context pParent) {
        storeRegistrationId(pParent, DEFAULT_REG_ID);
    }

    /**
     * Enregiste le GCM.
     *
     * @param   pParent     Le contexte parent de l'application
     */
    public static void registerInBackground(final Context pParent) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                String lMsg;
                final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(pParent);

                try {
                    final String registrationId = gcm.register(SENDER_ID);
                    lMsg = "Device registered, registration ID=" + registrationId;
                    // Runs on the background thread. If register throws, nothing is stored and the
                    // previous values stay in place.
                    storeRegistrationId(pParent, registrationId);

                } catch (IOException ex) {
                    lMsg = "Error :" + ex.getMessage();
                }

                return lMsg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i("GoogleCloudMessaging", msg);
            }

        }.execute();
    }

    public static SerializationFormatters.JsonSocialProfile getSocialProfile(Context pContext) {
        SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);

        final String lBirthday = lPrefs.getString(Prefs.PREF_INFO_BIRTHDAY, null);
        final String lFacebookId = lPrefs.getString(PREF_FACEBOOK_ID, null);
        final int lTravel = getTravelType(pContext);

        int lGender = -1;

        // Gender is only sent when a Facebook id or a birthday is stored. Otherwise -1 is sent
        // even if a gender was saved.
        if (lFacebookId != null || lBirthday != null)
            lGender = lPrefs.getInt(Prefs.PREF_INFO_GENDER_TYPE, -1);

        return new SerializationFormatters.JsonSocialProfile(lBirthday, lFacebookId, lGender, lTravel);
    }

    public static int getTravelType(Context pContext) {
        SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);

        return lPrefs.getInt(Prefs.PREF_INFO_TRAVEL, DEFAULT_TRAVEL_TYPE.getId());
    }

    public static void setTravelType(final MyCityConsts.ETravelMode pType, Context pContext) {
        PreferenceManager.getDefaultSharedPreferences(pContext).edit().putInt(Prefs.PREF_INFO_TRAVEL, pType.getId()).apply();
    }

    public static void resetTravelType(Context pContext) {
        setTravelType(DEFAULT_TRAVEL_TYPE, pContext);
    }

    public static void setAge(int pAge, Context pContext) throws IllegalArgumentException {
        // bithyearFormatter throws for ages outside 0–99 before any edit starts, so nothing is
        // written in that case.
        PreferenceManager.getDefaultSharedPreferences(pContext).edit().putString(Prefs.PREF_INFO_BIRTHDAY, bithyearFormatter(pAge)).apply();
    }

    public static void resetAge(Context pContext) {
        PreferenceManager.getDefaultSharedPreferences(pContext).edit().remove(Prefs.PREF_INFO_BIRTHDAY).apply();
    }

    public static void setGender(final MyCityConsts.EGender pGender, Context pContext) {
        if (pGender == null)
            return; // Keep the previous value

        PreferenceManager.getDefaultSharedPreferences(pContext).edit().putInt(Prefs.PREF_INFO_GENDER_TYPE, pGender.getId()).apply();
    }

    public static void resetGender(Context pContext) {
        // Reset stores the id of UNKNOWN rather than removing the key.
        setGender(DEFAULT_GENDER, pContext);
    }

    public static <T extends MyCityConsts.IPersonalData> void setPersonalData(final T pData, Context pContext) {
        if (pData == null)
            return;

        final SharedPreferences lPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);

        // Set gender
        if (pData instanceof MyCityConsts.EGender) {
            lPrefs.edit().putInt(MyCityConsts.EGender.getPrefKey(), pData.getId()).apply();
        }
        // Set travel
        else {
            // Any IPersonalData that is not an EGender is stored under the travel key.
            lPrefs.edit().putInt(MyCityConsts.ETravelMode.getPrefKey(), pData.getId()).apply();
        }
    }

    /**
     * Ex : periodFormatterShort(0) = 00:00
     * Ex : periodFormatterShort(1) = 00:01
     * Ex : periodFormatterShort(5) = 00:05
     * Ex : periodFormatterShort(60) = 01:00
     *
     * @param   pMinutes    Le nombre de minutes à retourner formaté
     * @return  Une période au format heures:minutes
     */
    public static String periodFormatterShort(int pMinutes) {
        PeriodFormatter lPeriod = new PeriodFormatterBuilder()
                .appendDays().appendSuffix("d").appendSeparator(" ")
                .minimumPrintedDigits(2).printZeroAlways().appendHours()
                .appendSeparator(":")
                .appendMinutes()
                .toFormatter();

        // normalizedStandard splits the minutes into days, hours and minutes before printing. Days
        // appear only when non-zero: 1500 minutes gives "1d 01:00", and 65 gives "01:05".
        return lPeriod.print(new Period(Minutes.minutes(pMinutes)).normalizedStandard());
    }

    /**
     * @param pAge L'age en année
     * @return L'année de naissance associée, au premier janvier.
     * @throws IllegalArgumentException Si L'age est supérieur à 99 ou inférieur à 0
     */
    public static String bithyearFormatter(int pAge) throws IllegalArgumentException
    {
        if (pAge < 0 || pAge > 99)
            throw new IllegalArgumentException("Age out of bounds");

        // Uses the device's current date and zone. For example, an age of 30 gives January 1 of
        // the current year minus 30.
        return DateTime.now().minusYears(pAge).withDayOfYear(1).toString("yyyy-MM-dd");
    }

    /**
     * Ex : periodFormatterPlainText(0) = 0 minutes
     * Ex : periodFormatterPlainText(1) = 1 minute
     * Ex : periodFormatterPlainText(5) = 5 minutes
     * Ex : periodFormatterPlainText(60) = 1 hour
     * Ex : periodFormatterPlainText(2880) = 2 days
     *
     * @param   pContext    Le contexte courant
     * @param   pMinutes    Le nombre de minutes à retourner formaté
     * @return  Une période en textuelle
     */
    public static String periodFormatterPlainText(Context pContext, int pMinutes) {

        PeriodFormatter lPeriod = new PeriodFormatterBuilder()
                .appendDays().appendSuffix(" day", " days").appendSeparator(" ")
                .appendHours().appendSuffix(" hour", " hours").appendSeparator(" ")
                .appendMinutes().appendSuffix(" minute", " minutes")
                .toFormatter();

        // The suffixes are fixed English words. Locale.ENGLISH keeps the numbers in Western digits
        // whatever the device language is.
        return lPeriod.withLocale(Locale.ENGLISH).print(new Period(Minutes.minutes(pMinutes)).normalizedStandard());
    }

    /**
     * Ex : distanceFormatter(0) = 0 m
     * Ex : distanceFormatter(1) = 1 m
     * Ex : distanceFormatter(1000) = 1.00 km
     * @param distance La distance en mètres
     * @return La distance formatée
     */
    @SuppressLint("DefaultLocale")
    public static String distanceFormatter(float distance) {
        String distanceStr;
        float km;

        // String.format uses the default locale, so a French device prints "2,50 km". Rounding
        // happens at print time, so 999.6 m prints as "1000 m". Other examples: 2500 gives "2.50
        // km", 4200 gives "4.2 km", and 12345 gives "12 km".
        if (distance < KM) {
            distanceStr = String.format("%1.0f m", distance);
        } else if (distance < KM * 3) { // x < 3 000 m
            distanceStr = String.format("%1.2f km", distance / KM);
        } else if (distance < KM * 5) { // x < 5 000 m
            distanceStr = String.format("%1.1f km", distance / KM);
        } else {
            km = distance / KM;
            distanceStr = String.format("%1.0f km", km);
        }
        return distanceStr;
    }

    /**
     * Formate une distance avec l'unité localisée (mètres ou kilomètres).
     * @param pContext Le contexte courant
     * @param distance La distance en mètres
     * @return La distance formatée
     */
    public static String distanceFormatter(Context pContext, int distance) {
        String distanceStr;
        double km;

        if (distance < KM) {
            // The unit text comes from a plural resource chosen by the distance itself. For
            // example, 500 m uses the plural for 500.
            distanceStr = String.format(
                    "%1.0f "+ pContext.getResources().getQuantityString(R.plurals.length_custom_metre,(int) Math.ceil(distance)), (double)distance
            );
        } else if (distance < KM * 3) { // x < 3 000 m
            km = distance / (double) KM;
            // The kilometre plural is chosen from the rounded-up value, not the printed one. For
            // example, 1200 m prints "1.20" followed by the plural form for 2.
            distanceStr = String.format(
                    "%1.2f "+ pContext.getResources().getQuantityString(R.plurals.length_custom_kilometre,(int) Math.ceil(km)), km
            );
        } else if (distance < KM * 5) { // x < 5 000 m
            km = distance / (double) KM;
            distanceStr = String.format(
                    "%1.1f "+ pContext.getResources().getQuantityString(R.plurals.length_custom_kilometre,(int) Math.ceil(km)), km
            );
        } else {
            km = distance / (double) KM;
            distanceStr = String.format(
                    "%1.0f "+ pContext.getResources().getQuantityString(R.plurals.length_custom_kilometre,(int) Math.ceil(km)), km
            );
        }
        return distanceStr;
    }

    /**
     * Ouvre la fiche de l'application dans le play store, ou à défaut dans le navigateur.
     *
     * @param pParent   Le context parent
     */
    public static void openAppInGooglePlay(Context pParent) {

        // Prépare le lien vers le play store
        String         lLinkPlayStore   = "market://details?id=" + pParent.getPackageName();
        Intent         lIntentPlayStore = new Intent(Intent.ACTION_VIEW);

        lIntentPlayStore.setData(Uri.parse(lLinkPlayStore));

        // Ouvre le play store, sinon le navigateur
        try {
            pParent.startActivity(lIntentPlayStore);
        } catch (ActivityNotFoundException exp) {
            String lLinkBrowser     = "https://play.google.com/store/apps/details?id=" + pParent.getPackageName();
            Intent lIntentBrowser   = new Intent(Intent.ACTION_VIEW);
            lIntentBrowser.setData(Uri.parse(lLinkBrowser));
            pParent.startActivity(lIntentBrowser);
        }
    }

    /**
     * Permet de tester l'état du réseau.
     *
     * @param   pContext    Le context actuel de l'application
     *
     * @return  un booléan si l'appareil est connecté au réseau.
     */
    public static boolean isNetworkAvailable(Context pContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports a connected network, not that a given server can be reached. It needs the
        // ACCESS_NETWORK_STATE permission.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Retourne la taille d'un répertoire.
     * @param dir Le répertoire à mesurer
     * @return La taille cumulée des fichiers, en octets
     */
    public static long dirSize(File dir) {

        if (dir.exists()) {
            long result = 0;
            File[] fileList = dir.listFiles();
            // listFiles returns null for an unreadable directory, which then counts as 0.
            // Subdirectories are summed recursively.
            if (fileList != null)
                for(int i = 0; i < fileList.length; i++) {
                    // Récursif qui cherche les sous fichiers
                    if(fileList[i].isDirectory()) {
                        result += dirSize(fileList[i]);
                    } else {
                        result += fileList[i].length();
                    }
                }
            return result;
        }
        return 0;
    }

    /**
     *  Classe utilitaire, non instanciable.
     */
    private Helpers(){

    }

    /**
     * SHA-256 hashing
     *
     * @param   pInput  Le texte à hacher
     * @return  Le hash du texte en hexadécimal.
     */
    public static String SHA256(String pInput) {
        String  encrypted   = null;

        try {
            MessageDigest lMd       = MessageDigest.getInstance("SHA-256");
            byte[]        lBuffer   = pInput.getBytes();

            lMd.update(lBuffer);
            byte[]        lDigest   = lMd.digest();
            StringBuilder lSbLog    = new StringBuilder();

            // Adding 0x100 and dropping the first character always keeps two digits per byte. For
            // example, 0x05 becomes 0x105, then "105", then "05". The result is always 64
            // characters, unlike md5 above.
            for (byte anDigest : lDigest)
                lSbLog.append(Integer.toString((anDigest & 0xff) + 0x100, 16).substring(1));
            encrypted = lSbLog.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns null when the algorithm is missing, whereas md5 returns an empty string in
            // the same case.
            return null;
        }

        return encrypted;
    }

    /**
     * Cache le clavier si la view en possède un
     *
     * @param pContext  Le Context de la View à rentrer du texte (l'Activity de sa fenêtre)
     */
    public static void HideKeyboard(Context pContext) {
        if (pContext != null) {
            InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Activity.INPUT_METHOD_SERVICE);

            // Hidden through the activity's window, so a keyboard already hidden stays hidden.
            if(imm !=null && pContext instanceof Activity)
                imm.hideSoftInputFromWindow(((Activity) pContext).getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Affiche le clavier si la view en possède un
     *
     * @param pContext  Le Context de la View à rentrer du texte
     */
    public static void ShowKeyboard(Context pContext) {
        if (pContext != null) {
            InputMethodManager imm = (InputMethodManager) pContext.getSystemService(Activity.INPUT_METHOD_SERVICE);

            if(imm !=null)
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Change l'alpha d'une couleur.
     *
     * @param pColor    Une couleur sous forme hexa (format ARGB, A correspond à l'opacité)
     * @param pAlpha    Le new alpha souhaité
     * @return  La même couleur avec la opacité changé
     */
    public static int changeAlpha(int pColor, int pAlpha) {
        int lRed    = (pColor >> 16) & 0xFF;
        int lGreen  = (pColor >> 8) & 0xFF;
        int lBlue   = pColor & 0xFF;

        // Only the low 8 bits of pAlpha are kept, e.g. 0x1FF acts as 0xFF. For example, 0x80FF8800
        // with alpha 0x40 gives 0x40FF8800. The original alpha is discarded.
        pAlpha = (pAlpha << 24) & 0xFF000000;
        lRed    = (lRed << 16)  & 0x00FF0000;
        lGreen  = (lGreen << 8) & 0x0000FF00;

        return pAlpha | lRed | lGreen | lBlue;
    }

    /**
     * Met à jour le Typeface d'un TextView si ce dernier n'est pas en mode design.
     * @param pFace Le TextView à mettre à jour.
     */
    public static void setTypeface(Context pContext, TextView pFace) {
        // The layout editor cannot load asset fonts, so the font is applied only at run time. A
        // new Typeface is created on every call.
        if (!pFace.isInEditMode())
            pFace.setTypeface(Typeface.createFromAsset(pContext.getAssets(), "fonts/Opificio.ttf"));
    }

    public static void startActivityWithSlideEffect(Activity pActivity, Intent pIntent)
    {
        pActivity.startActivity(pIntent);
        // overridePendingTransition must come right after startActivity to apply to that launch.
        pActivity.overridePendingTransition(R.anim.push_left_in, R.anim.abc_fade_out);
    }

    public static void startActivityWithFadeEffect(Activity pActivity, Intent pIntent)
    {
        pActivity.startActivity(pIntent);
        pActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Détache les zones controlés par le View et ses enfants.
     *
     * @param pView La vue à détacher de ses enfants.
     */
    public static void unbindDrawables(View pView) {

        if (pView != null) {
            if (pView.getBackground() != null) {
                // Clearing the callback makes the background drawable stop referring back to this
                // view.
                pView.getBackground().setCallback(null);
            }
        }

        // Children are visited before removeAllViews, because getChildAt needs them still
        // attached. A null view falls through both checks.
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) pView).getChildAt(i));
            }
            ((ViewGroup) pView).removeAllViews();
        }
    }

    /**
     * Compare deux entier signé
     *
     * @param pCompare  La première valeur.
     * @param pAgainst  La deuxièmme valeur.
     * @return  L'ordre de grandeur correspondant.
     */
    public static int compare(int pCompare, int pAgainst) {

        // Returns -1, 0 or 1 with no subtraction, so extreme values cannot overflow.
        if (pCompare < pAgainst)
            return -1;

        return pCompare == pAgainst ? 0 : 1;
    }

    public static String getPackageAndVersion() {
        return null;
    }

    private static Locale smCurrentLocale;

    private static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private static class DateTimeDeserializer implements JsonDeserializer<DateTime>
    {
        @Override
        public DateTime deserialize(JsonElement pE, Type pType, JsonDeserializationContext pContext) throws JsonParseException
        {
            try
            {
                // Values are first parsed as "HH:mm" times. For example, "14:30" becomes a
                // DateTime at 14:30 in the default zone, with its date fields left at the
                // library's epoch-day defaults. Any text that does not fit that pattern drops to
                // the ISO parser below.
                return DateTime.parse(pE.getAsJsonPrimitive().getAsString(), dtfPeriods);
            }
            catch (IllegalArgumentException pEx)
            {
                // This is the fallback for full ISO 8601 text, which is what DateTimeSerializer
                // writes. A DateTime written by GSON is therefore read back through this branch,
                // not the "HH:mm" one. If neither parser accepts the text, the
                // IllegalArgumentException escapes to the Gson caller.
                return new DateTime(pE.getAsJsonPrimitive().getAsString());
            }
        }}

    private static class DateTimeSerializer implements JsonSerializer<DateTime> {

        @Override
        public JsonElement serialize(DateTime pT, Type pType, JsonSerializationContext pContext) {
            // DateTime.toString() gives ISO 8601 with milliseconds and offset. The fallback branch
            // of DateTimeDeserializer reads that form back.
            return new JsonPrimitive(pT.toString());
        }
    }

    /**
     * Counts completed tasks against a fixed total. It reports reaching the total once, and
     * reports only the first error.
     */
    public abstract static class Compteur
    {
        private boolean error = false;

        private int count;
        private int max;

        public Compteur(int pMax)
        {
            max = pMax;
        }

        protected abstract void onMax();

        protected abstract void onError(Object pError);

        public synchronized void plusplus()
        {
            count++;
            // The test is == rather than >=, so onMax fires exactly once, on the max-th call. With
            // a max of 0 or less it never fires. onMax does not check the error flag, and error
            // does not check the count.
            if (count == max)
                onMax();
        }

        public synchronized void error(Object pError)
        {
            // Only the first error reaches onError; later ones are dropped. Both callbacks run
            // while the object's lock is held.
            if (!error)
            {
                error = true;
                onError(pError);
            }
        }
    }


    public static Boolean isAppDebug()
    {
        // Reads the debuggable flag of the installed app. MyCityApplication.INSTANCE must be set
        // before this is called.
        return (MyCityApplication.INSTANCE.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Convertit les POI regroupés par horaire en une liste de paires (libellé, POI),
     * triée selon la date de début des horaires.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Enum<T> & IsSchedule> List<Pair<Integer, List<PoiItem>>> toList(HashMap<T, Set<PoiItem>> pPoiItem, boolean pPoi){

        List<Pair<Integer, List<PoiItem>>> lReturnList = new ArrayList<Pair<Integer, List<PoiItem>>>();

        // The TreeSet orders keys by start date. Keys that this comparator ranks equal collapse
        // into one entry, and only the POIs of the kept key are listed.
        Set<T> lDaysOfWeek = new TreeSet<T>(ScheduleComparators.startDate(pPoi));
        lDaysOfWeek.addAll(pPoiItem.keySet());

        for (T lDay : lDaysOfWeek){
            // Each set is copied into a new list, so changes to the result do not touch the map.
            List<PoiItem> lListDay = new ArrayList<PoiItem>(pPoiItem.get(lDay));
            Pair<Integer, List<PoiItem>> lPair = new Pair<Integer, List<PoiItem>>(lDay.getLabel(), lListDay);
            lReturnList.add(lPair);
        }

        return lReturnList;
    }

}
