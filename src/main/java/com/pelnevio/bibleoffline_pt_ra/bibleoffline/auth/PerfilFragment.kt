/*
 * Shows the user's profile screen inside a host activity: a header with name and avatar, a
 * reading-progress bar built from per-book chapter counters in the "Options" preferences, a list
 * of profile menu entries, and a banner ad unless the no-ads purchase flag is set. Sign-in goes
 * through FirebaseUI with one of two request codes, and onActivityResult routes the result to
 * handleSignInResult. On success, that method fetches the messaging token, writes the user's data
 * to the Realtime Database, and then either refreshes the header or opens BackupActivity. Three
 * menu entries store their icon id in pendingAction and go through maybeShowInterstitial, which
 * either shows an interstitial or calls openSelectedScreen to open the matching screen. onCreate
 * must run before onCreateView, because the preferences, theme mode, ad flag and Bible version it
 * reads are used there.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceActivity
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.model.MenuItemDto

import com.pelnevio.bibleoffline_pt_ra.android.resources.AvatarTransform
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.auth.adapter.PerfilAdapter
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.SettingsActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.BuildConfig
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.Random

import org.json.JSONObject

/**
 * Works under either YourAppMainActivityDrawer or YourAppMainActivity, told apart by the host's
 * localClassName, and calls into whichever one hosts it to set the toolbar title and the main
 * layout visibility.
 */
class PerfilFragment : Fragment() {

    /**
     * Filled from the "param1" and "param2" fragment arguments in onCreate, only when arguments
     * were supplied.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onCreateView; every view lookup goes through it with ?., so lookups made before the
     * view exists do nothing.
     */
    private var rootView: View? = null
    /**
     * Checked with isInitialized in showInterstitial, which falls back to openSelectedScreen when
     * it has not been set.
     */
    lateinit var interstitial : InterstitialAd
    private var prefs: SharedPreferences? = null
    /**
     * Editor for the shared "Options" file; openSelectedScreen commits through it before starting
     * CardBookmark.
     */
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode from the "modo" preference (default 0), passed to ResourceUtils.themeForMode for
     * the sign-in screen and to lightTema for menu tinting.
     */
    private var modo = 0
    /**
     * Read from "compra_noads"; when true, no banner is created and maybeShowInterstitial goes
     * straight to openSelectedScreen.
     */
    private var noads = false
    /**
     * Bible version code from the "versaob" preference, falling back to the R.string.versaob
     * resource; it picks the book list for progress and is saved to the user record.
     */
    private var  versaob: String? = null
    private lateinit var adView: AdView
    /**
     * Set by the first global-layout callback, so later layout passes do not start another banner
     * load.
     */
    private var mAdIsLoaded = false
    /**
     * Backing list for PerfilAdapter; onCreateView fills it from resource arrays.
     */
    private val menuList: ArrayList<MenuItemDto> = ArrayList()

    /**
     * Both request codes go through handleSignInResult; handleRequestResult uses the code to pick
     * the step that follows a successful sign-in.
     */
    private val rc_sign_in = 101
    private val rc_backup = 102

    /**
     * Number of chances out of 10 that an interstitial is tried in maybeShowInterstitial; the
     * remote config key "ninterstitial" can replace the default of 6.
     */
    private var interstitialFrequency = 6

    /**
     * Launches the FirebaseUI sign-in screen, themed with modo; the result comes back to
     * onActivityResult with rc as its request code.
     */
    protected fun startSignIn(rc: Int) {
        // For the "huaapp" flavor this is false, which turns off Smart Lock credential saving and
        // hints in the setIsSmartLockEnabled call.
        val showEmail = BuildConfig.FLAVOR != "huaapp"
        startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTheme(ResourceUtils.themeForMode(modo, false))
                .setLogo(R.mipmap.ic_launcher)
                .setAvailableProviders(getAuthProviders())
                .setTosUrl(ResourceUtils.getTermsUrl())
                .setPrivacyPolicyUrl(ResourceUtils.getPrivacyUrl())
                .setIsSmartLockEnabled(showEmail, showEmail)
                .build(),
            rc
        )
    }

    /**
     * Returns the percentage of the Bible already read
     */
    private fun getProgressPercent() : Int {

        // Bible books
        val livros = ResourceUtils.langlivros(versaob, activity)
        // Indices run from 0 to livros.size - 1, and bookCodeFromNumber turns each index into the
        // book code used in the counter keys.
        val bookIndices = (livros.indices).toList().toIntArray()
        Log.v("Marcel", livros.asList().toString())
        var readTotal = 0
        var total = 0
        for (i in bookIndices.indices) {
            // Chapters read per book are kept under "readtotal_<code>"; a book that was never read
            // counts as 0.
            val read = prefs!!.getInt("readtotal_" + ResourceUtils.bookCodeFromNumber(bookIndices[i]), 0)
            val chaptersPerBook = ResourceUtils.getChapterCount(ResourceUtils.bookCodeFromNumber(bookIndices[i]))
            readTotal += read
            total += chaptersPerBook
        }
        // The multiplication comes before the integer division, so the result is a truncated whole
        // percent: 50 read out of 400 chapters gives 5000 / 400 = 12, not 12.5.
        return (readTotal * 100 / total)

    }

    /**
     * Sets the host toolbar title to the profile string and refreshes its options menu; an
     * exception from requireActivity or the cast is caught and ignored, so the title is simply
     * left as it was.
     */
    private fun updateTitle() {

            try {

                if (requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                    val yourAppMainActivityDrawer = activity as YourAppMainActivityDrawer?
                    yourAppMainActivityDrawer!!.setToolbarTitle("  " + getString(R.string.profile))
                    yourAppMainActivityDrawer.refreshOptionsMenu()
                } else if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                    val yourAppMainActivity = activity as YourAppMainActivity?
                    yourAppMainActivity!!.setToolbarTitle("  " + getString(R.string.profile))
                    yourAppMainActivity.refreshOptionsMenu()
                }

            } catch (e: Exception) {

            }


    }

    /**
     * Called from onResume; only when the host is YourAppMainActivity does it call
     * setMainLayoutVisible(false), and the drawer host is left alone.
     */
    private fun restoreActivityUi() {

        try {

            if (!requireActivity().localClassName.contains("homedrawer.YourAppMainActivityDrawer")) {
                if (requireActivity().localClassName.contains("home.YourAppMainActivity")) {
                    val yourAppMainActivity = activity as YourAppMainActivity?
                    yourAppMainActivity?.setMainLayoutVisible(false)
                }
            }

        } catch (e: Exception) {

        }


    }

    /**
     * Determines the banner size from the ad container width or, if unknown, the screen width
     */
    private val adSize: AdSize
         get() {
            // Screen metrics supply the density and also a fallback width when the container has
            // not been measured yet.
            val display = activity?.windowManager?.defaultDisplay
            val outMetrics = DisplayMetrics()
            display?.getMetrics(outMetrics)
            val density = outMetrics.density
            // The container reports width 0 before layout, which makes the code fall back to the
            // full screen width.
            var adWidthPixels = rootView?.findViewById<FrameLayout>(R.id.adViewContainer)?.width?.toFloat() ?: 0f
            if (adWidthPixels == 0f) {
                 adWidthPixels = outMetrics.widthPixels.toFloat()
             }
            // Converts pixels to dp for the adaptive size call: 1080 px at density 2.75 gives 392
            // dp, truncated.
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity,
                adWidth
            )
        }

    /**
     * Returns facebook permissions.
     */
    private val facebookPermissions: List<String>
        get() {
            // Only the "email" permission is requested from Facebook.
            val list: MutableList<String> = ArrayList()
            list.add("email")
            return list
        }

    /**
     * Returns Google permissions.
     */
    private val googleScopes: List<String>
        get() = ArrayList()

    /**
     * Returns list of supported authorization providers.
     */
    private fun getAuthProviders(): List<AuthUI.IdpConfig?> {
        // Providers are added in a fixed order: flavor pt_ra gets Google, Facebook and email;
        // huaapp gets Facebook and email; any other flavor gets Google and email.
        val providers: MutableList<AuthUI.IdpConfig?> =  ArrayList()

        if (BuildConfig.FLAVOR != "huaapp") {
            val googleProvider: AuthUI.IdpConfig? = AuthUI.IdpConfig.GoogleBuilder()
                .setScopes(googleScopes)
                .build()
            providers.add(googleProvider)
        }

        if (BuildConfig.FLAVOR == "pt_ra" || BuildConfig.FLAVOR == "huaapp") {
            val facebookProvider: AuthUI.IdpConfig? = AuthUI.IdpConfig.FacebookBuilder()
                .setPermissions(facebookPermissions)
                .build()
            providers.add(facebookProvider)
        }

        // Email sign-in is added for every flavor; it asks for a name and allows new accounts to
        // be created.
        val emailProvider: AuthUI.IdpConfig? = AuthUI.IdpConfig.EmailBuilder()
            .setRequireName(true)
            .setAllowNewAccounts(true)
            .build()

        providers.add(emailProvider)

        return providers
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that come back without an Intent are dropped here, so handleSignInResult only
        // ever receives non-null data.
        if (requestCode == rc_sign_in || requestCode == rc_backup) {

            if (data != null) {
                handleSignInResult(resultCode, data, requestCode)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            param1 = requireArguments().getString("param1")
            param2 = requireArguments().getString("param2")
        }
        // Preferences are read here rather than in onCreateView, because onCreateView and the menu
        // code depend on noads, modo and versaob.
        backupManager = BackupManager(activity)
        prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noads = prefs?.getBoolean("compra_noads", false) ?: false
        // The !! cannot fail here, because prefs was assigned two lines above.
        modo = prefs?.getInt("modo", 0)!!
        versaob = prefs?.getString(
            "versaob", getString(R.string.versaob)
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clears the host's menu items first, so only the profile menu is shown while this
        // fragment is active.
        menu.clear()

        inflater.inflate(R.menu.profile, menu)

        val lightTema = ResourceUtils.lightTema(modo)

        // With a light theme mode, the item icons and the host toolbar's overflow icon are tinted
        // white; mutate and DrawableCompat.wrap keep the tint from changing drawable state that
        // other users of the same drawable share.
        if (lightTema) {
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)

                val drawable: Drawable? = menuItem.icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(requireActivity(),
                        R.color.white), PorterDuff.Mode.SRC_ATOP)
                }

                val toolbar = requireActivity().findViewById<View>(R.id.toolbar) as Toolbar
                val overflowIcon = toolbar.overflowIcon
                if (overflowIcon != null) {
                    val wrapDrawable: Drawable = DrawableCompat.wrap(overflowIcon)
                    DrawableCompat.setTint(
                        wrapDrawable.mutate(), ContextCompat.getColor(
                            requireActivity(),
                        R.color.white
                        ))
                    toolbar.overflowIcon = wrapDrawable
                }
            }
        }

        // The logout item is shown only to a signed-in user; updateProfileView calls
        // invalidateOptionsMenu, so this runs again after sign-in or sign-out.
        val currentUser = FirebaseAuth.getInstance().currentUser

        // Logout button
        menu.findItem(R.id.logout).isVisible = currentUser != null

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_perfil, container, false)
        setHasOptionsMenu(true)

        rootView?.findViewById<RecyclerView>(R.id.livroRecView8)?.setHasFixedSize(true)
        // A grid with one column lays the items out like a vertical list, and the divider uses the
        // same orientation.
        val mLayoutManager: LinearLayoutManager = GridLayoutManager(activity, 1)

        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rootView?.findViewById<RecyclerView>(R.id.livroRecView8)?.layoutManager = mLayoutManager
        val itemDecor = DividerItemDecoration(activity, mLayoutManager.orientation)
        rootView?.findViewById<RecyclerView>(R.id.livroRecView8)?.addItemDecoration(itemDecor)

        // Titles and descriptions are read from the same array, so each item's description is its
        // title.
        val menuStrings = this.resources.getStringArray(R.array.menu_profile)
        val menuDescriptions = this.resources.getStringArray(R.array.menu_profile)
        val icons = this.resources.obtainTypedArray(R.array.perfil_img)
        // The icon and colour arrays are indexed by the title index: cores must have at least as
        // many entries as menu_profile or cores[i] throws, while a missing icon gives -1.
        val cores = this.resources.getIntArray(R.array.more_color)

        // The fragment outlives its view: a recreated view starts the list again.
        menuList.clear()
        for (i in menuStrings.indices) {

            // onItemClicked compares this icon resource id to decide what the entry does, so the
            // icon also serves as the item's action key.
            val iconRes = icons.getResourceId(i, -1)
            val menuItem = MenuItemDto(iconRes, menuStrings[i], menuDescriptions[i], cores[i])

            menuList.add(menuItem)
        }

        // The TypedArray is recycled only after the loop has read every icon id from it.
        icons.recycle()

        rootView?.findViewById<RecyclerView>(R.id.livroRecView8)?.adapter = PerfilAdapter(menuList, requireContext()) { item, position -> onItemClicked(item, position) }

        updateTitle()

        updateProfileView()

        // When signed out, a tap on the header starts sign-in with rc_sign_in; when signed in, it
        // opens LoginProfileActivity.
        rootView?.findViewById<LinearLayout>(R.id.login_layout)?.setOnClickListener { v ->
            if (FirebaseAuth.getInstance().currentUser == null) {
                startSignIn(rc_sign_in)
            } else {
                val intent = Intent(activity, LoginProfileActivity::class.java)
                startActivity(intent)
            }

        }

        val progress = getProgressPercent()

        // Shows the percent with a space on each side, for example " 12% ", and the bar gets the
        // same value.
        rootView?.findViewById<TextView>(R.id.tv1Progresso)?.text = java.lang.String.format(" %d%% ", progress)
        rootView?.findViewById<ProgressBar>(R.id.pb1Progresso)?.progress = progress

        // RemoteConfig
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        try {
            // An empty value keeps the default of 6; a non-numeric value makes toInt throw, the
            // exception is caught, and the frequency is left unchanged. A value of "3" gives 3
            // chances in 10.
            val interstitialBiblia = mFirebaseRemoteConfig.getString("ninterstitial")
            if (interstitialBiblia.isNotEmpty()) {

                interstitialFrequency = mFirebaseRemoteConfig.getString("ninterstitial").toInt()
            }
        } catch (ignored: Exception) {}

        if (!noads) {

            // A new AdView is created each time the view is created, and only when the no-ads
            // purchase flag is not set.
            adView = AdView(activity)
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Uses view, the fragment root, when the ad loads; once the view is gone there is nothing to colour.
                    view?.findViewById<FrameLayout>(R.id.adViewContainer)?.setBackgroundColor(Color.BLACK) // Black background
                }
            }

            // Since we're loading the banner based on the adContainerView size, we need to wait
            // until this view is laid out before we can get the width.
            rootView?.findViewById<FrameLayout>(R.id.adViewContainer)?.addView(adView)
            // This listener fires on every layout pass of the container; mAdIsLoaded makes only
            // the first pass load the banner, after the container has a width that adSize can use.
            rootView?.findViewById<FrameLayout>(R.id.adViewContainer)?.viewTreeObserver?.addOnGlobalLayoutListener {
                if (!mAdIsLoaded) {
                    mAdIsLoaded = true
                    loadBannerAd()
                }
            }
        }

        return rootView
    }

    /**
     * Loads the banner ad into the ad view
     */
    private fun loadBannerAd() {

        // The unit id comes from a string resource, and the size is computed at this point, when
        // the container has been laid out.
        adView.adUnitId = getString(R.string.banner_vazios)
        adView.adSize = adSize

        val adRequest = AdRequest.Builder().build()

        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }
    private fun updateProfileView() {
        val currentUser = FirebaseAuth.getInstance().currentUser
        val mVectorDwawableCompat =
            VectorDrawableCompat.create(resources, R.drawable.ic_account_circle_black_24dp, activity?.theme)
        // When signed in, the header shows the display name (only if it is non-empty, otherwise
        // the layout text stays) and the edit-notes string in place of the email address.
        if (currentUser != null) {
            var photoUri = currentUser.photoUrl
            val name = currentUser.displayName
            val email = currentUser.email
            if (!TextUtils.isEmpty(name)) {
                rootView?.findViewById<TextView>(R.id.login_title)?.text = name
            }
            rootView?.findViewById<TextView>(R.id.login_email)?.text = getString(R.string.eanotacoes_editar)
            // For a Facebook-linked account, the Facebook profile photo replaces the account photo
            // unless the account photo URL contains "bible-offline.appspot.com"; a null account
            // photo gives the string "null", so the replacement happens.
            for (profile in currentUser.providerData) {
                val providerId = profile.providerId
                if (providerId.contains("facebook.com")) {
                    if (!photoUri.toString().contains("bible-offline.appspot.com")) {
                        photoUri = profile.photoUrl
                    }
                }
            }
            if (photoUri != null && rootView != null) {
                // Loads the photo through AvatarTransform; if the load fails, onError puts the
                // launcher icon in its place.
                Picasso.get().load(photoUri).transform(AvatarTransform()).into(
                    rootView
                        ?.findViewById<ImageView>(R.id.login_img_avatar), object : Callback {
                    override fun onSuccess() {}
                    override fun onError(ee: Exception) {
                        rootView?.findViewById<ImageView>(R.id.login_img_avatar)?.setImageResource(
                            R.mipmap.ic_launcher
                        )
                    }
                })
            }
        } else {
            // When signed out, the header shows the app name, the header_title string and the
            // launcher icon.
            rootView?.findViewById<TextView>(R.id.login_title)?.text = getString(R.string.app_name)
            rootView?.findViewById<TextView>(R.id.login_email)?.text = getString(R.string.header_title)
            rootView?.findViewById<ImageView>(R.id.login_img_avatar)?.setImageResource(R.mipmap.ic_launcher)
        }
        // Rebuilding the options menu updates the logout item's visibility after every header
        // refresh.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Dispatches on the item's icon id using separate ifs. Progress, inbox, downloads and settings
     * open directly; bookmarks, coloured markers and notes go through pendingAction and
     * maybeShowInterstitial; backup needs a signed-in user. An icon that matches no case does
     * nothing.
     */
    private fun onItemClicked(item: MenuItemDto, position: Int) {

        Log.e("MyActivity", "Clicked on item  " + item.titleLabel + " at position " + position + " id " + item.imageInt + " = " + R.drawable.ic_check_black_24dp)

        val currentUser = FirebaseAuth.getInstance().currentUser


        if (item.imageInt != null) {

            if (item.imageInt == R.drawable.ic_check_black_24dp) {
                // Reading progress
                val intent = Intent(activity, ProgressActivity::class.java)
                startActivity(intent)

            }

        }

        if (item.imageInt != null) {

            if (item.imageInt == R.drawable.ic_new_menu_mensagens) {
                // Inbox
                val intent = Intent(activity, InboxMainActivity::class.java)
                startActivity(intent)

            }

        }

        if (item.imageInt != null) {

            if (item.imageInt == R.drawable.ic_new_bookmark) {
                pendingAction = R.drawable.ic_new_bookmark
                maybeShowInterstitial()
            }

        }

        if (item.imageInt != null) {

            if (item.imageInt == R.drawable.ic_new_menu_marcadores_coloridos) {
                pendingAction = R.drawable.ic_new_menu_marcadores_coloridos
                maybeShowInterstitial()
            }

        }

        if (item.imageInt != null) {

            if (item.imageInt == R.drawable.ic_new_personal_notes) {
                pendingAction = R.drawable.ic_new_personal_notes
                maybeShowInterstitial()
            }

        }

        if (item.imageInt != null) {

            if (item.imageInt == R.drawable.ic_new_menu_baixadas) {
                // Downloads
                val intent = Intent(activity, LangNewActivity::class.java)
                // Asks LangNewActivity to open on tab 1.
                intent.putExtra("tabselect", 1) // tab
                startActivity(intent)

            }

        }

        if (item.imageInt != null) {

            if (item.imageInt == R.drawable.ic_new_menu_settings) {
                // Settings
                val intent = Intent(activity, SettingsActivity::class.java)
                // These extras open SettingsActivity directly on GeneralPreferenceFragment,
                // without the header list.
                @Suppress("DEPRECATION")
                intent.putExtra(
                    PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                    SettingsActivity.GeneralPreferenceFragment::class.java.name
                )
                @Suppress("DEPRECATION")
                intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)
                startActivity(intent)

            }

        }

        if (item.imageInt != null) {

            if (item.imageInt == R.drawable.ic_new_menu_backup) {
                // Backup

                if (currentUser != null) {
                    val intent = Intent(activity, BackupActivity::class.java)
                    startActivity(intent)
                } else {
                    // A signed-out user is sent to sign in first; handleRequestResult opens
                    // BackupActivity once rc_backup comes back with RESULT_OK.
                    startSignIn(rc_backup)
                }

            }

        }

    }

    /**
     * The starting value is an id resource, not one of the drawables openSelectedScreen checks, so
     * nothing opens until a click sets it.
     */
    private var pendingAction = R.id.imagebusca

    /**
     * Used by the bookmark, coloured-marker and notes entries so that they may show an
     * interstitial before their screen opens.
     */
    private fun maybeShowInterstitial() {

        if (!noads) {

            // Frequency comes from RemoteConfig
            if (Random().nextInt(10 - 1 + 1) + 1 <= interstitialFrequency) {
                    showInterstitial()
                } else {
                    openSelectedScreen()
                }

        } else {
            openSelectedScreen()
        }
    }

    /**
     * When interstitial has not been set, this falls back to opening the pending screen at once;
     * when noads is true, it does nothing.
     */
    fun showInterstitial() {
        if (!noads) {
            if (this::interstitial.isInitialized) {
                interstitial.show(requireActivity())
            } else {
                openSelectedScreen()
            }
        }
    }

    /**
     * Opens the screen recorded in pendingAction. Both bookmark entries open CardBookmark and
     * differ only in the "posicao" preference: 0 for bookmarks, 1 for coloured markers.
     */
    protected fun openSelectedScreen() {

        if (pendingAction == R.drawable.ic_new_personal_notes) {
            val intent = Intent(activity, CardNote::class.java)
            startActivity(intent)
        }

        if (pendingAction == R.drawable.ic_new_bookmark) {
            val intent = Intent(activity, CardBookmark::class.java)
            prefsEditor?.putInt("posicao", 0)
            // commit writes the value synchronously, so it is already stored when CardBookmark
            // starts.
            prefsEditor?.commit()
            startActivity(intent)
        }

        if (pendingAction == R.drawable.ic_new_menu_marcadores_coloridos) {
            val intent = Intent(activity, CardBookmark::class.java)
            prefsEditor!!.putInt("posicao", 1)
            prefsEditor!!.commit()
            startActivity(intent)

        }
    }

    /**
     * On RESULT_OK, the token fetch and database write start first, then the follow-up for the
     * request code runs. Otherwise, a null response means the user backed out, and a NO_NETWORK
     * error gets its own message; any other error shows the generic message.
     */
    private fun handleSignInResult(resultCode: Int, data: Intent, requestCode: Int) {

        val response = IdpResponse.fromResultIntent(data)
        if (resultCode == Activity.RESULT_OK) {

            registerFcmToken()

            handleRequestResult(requestCode)
        } else {
            // Sign in failed
            if (response == null) {
                // User pressed back button
                showSnackbar(R.string.sign_in_cancelled)
                return
            }
            val e = response.error
            if (e!!.errorCode == ErrorCodes.NO_NETWORK) {
                showSnackbar(R.string.no_internet_connection)
                return
            }

            showSnackbar(R.string.unknown_error)
        }
    }

    private fun showSnackbar(errorMessageRes: Int) {
        try {

            // Needs the coordLayoutF view; if the fragment has no view, the exception is caught
            // and no message appears.
            Snackbar.make(requireView().findViewById(R.id.coordLayoutF), errorMessageRes, Snackbar.LENGTH_LONG).show()

        } catch (e: Exception) {
        }
    }

    /**
     * After sign-in from the header, the header is refreshed; after sign-in from the backup entry,
     * the backup screen opens.
     */
    private fun handleRequestResult(requestCode: Int) {

        if (requestCode == rc_sign_in) {
            updateProfileView()
        }
        if (requestCode == rc_backup) {

            val intent = Intent(activity, BackupActivity::class.java)
            startActivity(intent)

        }

    }

    private fun registerFcmToken() {

        // The token request is asynchronous; saveUserData runs when the task completes, whether it
        // succeeded or failed.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task -> saveUserData(task) }

    }

    private fun saveUserData(task: Task<String>) {

        val currentUser = FirebaseAuth.getInstance().currentUser
        // The user id keys both the "users" and "apostolica" nodes written below.
        val user_id = currentUser!!.uid
        val name = currentUser.displayName
        val email = currentUser.email

        // A failed token fetch (no network, say) leaves the token out; the rest is still saved.
        val tokenid = if (task.isSuccessful) task.result.toString() else ""
        Log.v("token", tokenid)

        val language = Locale.getDefault().language

        var country: String = ""

        try {

            // networkCountryIso gives the lowercase country code of the current network, or empty
            // when there is none; any exception also leaves country empty.
            val tm = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

            if(tm != null) {

                country = tm.networkCountryIso
            }

        } catch (ex: Exception) {
            country = ""
        }

        val databaseRef = FirebaseDatabase.getInstance().reference

        // updateChildren changes only the keys in the map and leaves other fields of users/<uid>
        // as they are.
        val userReference = databaseRef.child("users").child(user_id)

        // Empty values are left out of the map, so they do not overwrite data already stored.
        val user: MutableMap<String, Any> = HashMap()
        if (!TextUtils.isEmpty(name)) {
            user["username"] = name!!
        }
        if (!TextUtils.isEmpty(email)) {
            user["email"] = email!!
        }
        if (!TextUtils.isEmpty(language)) {
            user["language"] = language
        }
        if (!TextUtils.isEmpty(tokenid)) {
            user["tokenid"] = tokenid
            // A key with slashes writes a nested path, so the token "abc" sets
            // users/<uid>/notificationTokens/abc to "true".
            user["/notificationTokens/$tokenid"] = "true"
        }
        if (!TextUtils.isEmpty(country)) {
            user["country"] = country
        }
        if (!TextUtils.isEmpty(getBibleVersion())) {
            user["version"] = getBibleVersion()!!
            // Also records the version under users/<uid>/versions/<version>.
            user["/versions/" + getBibleVersion()] = "true"
        }
        user["os"] = "android"
        userReference.updateChildren(user)

        // Purchase JSON saved in the preferences is copied to apostolica/<uid> with setValue,
        // which replaces that whole node. A null or empty string skips this step, and a missing
        // field makes the JSON getter throw, which is caught so nothing is written there.
        val jsonPurchaseData = prefs!!.getString("purchaseData", null)

        if (jsonPurchaseData != null) {
            if (jsonPurchaseData != "") {

                try {

                    val jsonObject = JSONObject(jsonPurchaseData)

                    val orderId = jsonObject.getString("orderId")
                    val packageName = jsonObject.getString("packageName")
                    val productId = jsonObject.getString("productId")
                    val purchaseTime = jsonObject.getLong("purchaseTime")
                    val purchaseState = jsonObject.getInt("purchaseState")
                    val purchaseToken = jsonObject.getString("purchaseToken")
                    val autoRenewing = jsonObject.getBoolean("autoRenewing")

                    val osType = "android"

                    val documentObject = UserApostolica(
                        orderId,
                        packageName,
                        productId,
                        purchaseTime,
                        purchaseState,
                        purchaseToken,
                        autoRenewing,
                        osType,
                        true,
                        tokenid
                    )

                    databaseRef.child("apostolica").child(user_id).setValue(documentObject)

                } catch (ex: Exception) {

                }

            }
        }

    }

    /**
     * Returns the version read in onCreate, or null before onCreate has run.
     */
    fun getBibleVersion(): String? {
        return versaob
    }

    override fun onDestroy() {
        super.onDestroy()

        // The ad view exists only when the no-ads flag was false at view creation, so the
        // isInitialized check is needed.
        if (this::adView.isInitialized) {
            adView.destroy()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.logout) {
            // Returning true marks the item as handled, so the host does not process the logout
            // item.
            showLogoutDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing when the fragment has no activity. Confirming signs out through AuthUI, and
     * when that task completes, onSignOutComplete resets the header and menu; Cancel only closes
     * the dialog.
     */
    fun showLogoutDialog() {
        val builder = activity?.let { AlertDialog.Builder(it) }
        builder?.setPositiveButton(R.string.profile_title_logged_out) {
            dialog, p1 -> val context = builder.context

            if (context != null) {
                AuthUI.getInstance().signOut(context).addOnCompleteListener { task ->

                    onSignOutComplete(task)
                }

            }
        }
        builder?.setNegativeButton(R.string.cancel) { dialog, p1 ->
            dialog.cancel()
        }
        builder?.setMessage(getString(R.string.profile_logout_msg))

        val dialog = builder?.create()
        dialog?.show()
    }

    /**
     * Runs whether sign-out succeeded or failed; the header then reflects whatever user
     * FirebaseAuth still reports.
     */
    private fun onSignOutComplete(task: Task<*>) {
        updateProfileView()
    }

    override fun onPause() {
        super.onPause()
        // The ad view is paused and resumed with the fragment, only when it was created.
        if (this::adView.isInitialized) {
            adView.pause()
        }
    }

    override fun onResume() {
        super.onResume()

        if (this::adView.isInitialized) {
            adView.resume()
        }

        // Update reading statistics
        val progress = getProgressPercent()

        rootView?.findViewById<TextView>(R.id.tv1Progresso)?.text = java.lang.String.format(" %d%% ", progress)
        rootView?.findViewById<ProgressBar>(R.id.pb1Progresso)?.progress = progress
        Log.v("Marcel", "Resume")

        // Update user profile info
        updateProfileView()

        restoreActivityUi()

    }

    companion object {
    }
}
