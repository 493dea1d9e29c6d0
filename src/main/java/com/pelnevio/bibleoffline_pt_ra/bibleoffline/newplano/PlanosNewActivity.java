/*
 * Shows reading plans on two swipeable tabs and, unless the no-ads purchase flag is set, a banner
 * ad under them. The first tab fills four lists (featured, categories, the selected category's
 * plans, all plans) from parallel resource arrays that share one index per plan. The second tab
 * lists plans that have a saved "<code>_date" preference, each with its percentage of finished
 * days, and rebuilds that list on every resume. The activity reads the theme mode and the purchase
 * flag from the "Options" preferences before inflating its layout. The banner is loaded once after
 * the first layout pass, and pause, resume and destroy are passed on to it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.android.resources.CategoryAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomViewPager;
import com.pelnevio.bibleoffline_pt_ra.android.resources.DividerItemDecoration;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MyNestedScrollView;
import com.pelnevio.bibleoffline_pt_ra.android.resources.MyPlansAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlanItem;
import com.pelnevio.bibleoffline_pt_ra.android.resources.PlansAdapter;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils;
import com.pelnevio.bibleoffline_ru_synodal_1876.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlanosNewActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Read from the "modo" preference. A value of 1 or more picks a theme through
     * ResourceUtils.themeForMode, and 0 keeps the theme the activity already has.
     */
    Integer mode;
    /**
     * When true, no AdView is built, so adView stays null and the lifecycle methods below skip the
     * banner.
     */
    Boolean purchasedNoAds;

    private PlanSectionsAdapter sectionsAdapter;

    private CustomViewPager viewPager;

    private FrameLayout adViewContainer;
    /**
     * Null when ads were purchased; every use outside onCreate checks for null first.
     */
    private AdView adView;

    /**
     * The global layout listener fires on every layout pass, so this flag lets only the first pass
     * start a load.
     */
    private Boolean adRequested = false;

    private BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);

        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        editor = prefs.edit();

        mode = prefs.getInt("modo",0);
        purchasedNoAds = prefs.getBoolean("compra_noads", false);

        // The theme has to be set before setContentView, so that the views inflated next use it.
        if (mode >= 1) setTheme(ResourceUtils.themeForMode(mode, false));

        setContentView(R.layout.activity_planos_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }

        sectionsAdapter = new PlanSectionsAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // These two listeners keep the pager and the tabs in step both ways: a swipe selects the
        // matching tab, and a tab tap moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        adViewContainer = findViewById(R.id.ad_view_container);

        if (!purchasedNoAds) {
            adView = new AdView(this);
            adViewContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only after a banner has loaded, so while it is
                    // empty, or if loading fails, it keeps its layout background.
                    adViewContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // The listener is never removed, so it runs on each layout; requestAdOnce ignores
            // every call after the first.
            adViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> requestAdOnce());
        }

    }
    /**
     * Always serves two pages. Pager positions 0 and 1 become section numbers 1 and 2, which the
     * fragment uses to choose its layout and its refresh logic.
     */
    public class PlanSectionsAdapter extends FragmentPagerAdapter {

        public PlanSectionsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The +1 makes section numbers 1-based, which matches the checks in onCreateView (section
         * 1 or less) and onResume (section 2).
         */
        @Override
        public Fragment getItem(int position) {
            // Creates the fragment for the given page.
            return PlanSectionFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

    /**
     * One class serves both tabs, and the section number in its arguments picks which one.
     * Category taps reach it through onCategorySelected because it registers itself with the
     * CategoryAdapter.
     */
    public static class PlanSectionFragment extends Fragment implements CategoryAdapter.OnCategorySelectedListener {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Set only on the section 1 instance; onCategorySelected reads it.
         */
        View plansRootView;
        /**
         * Set only on the section 2 instance; onResume fills its RecyclerView.
         */
        View myPlansView;
        MyPlansAdapter myPlansAdapter;

        public PlanSectionFragment() {
        }

        /**
         * Picks featured plans by code. The codes come from the remote config key "plano_destaque"
         * when it is not empty, otherwise from the built-in default list. The result follows
         * resource array order, not the order of the code list: for example "marriage,all365day"
         * gives all365day first if it comes first in string_cod. Entries are not trimmed, so a
         * code with a space next to its comma matches nothing.
         */
        private List<PlanItem> createFeaturedPlans(int size) {//os de destaque
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            String PlansDestaque = "all365day,cronologica,conhecendojesus,marriage";

            if (!mFirebaseRemoteConfig.getString("plano_destaque").isEmpty()){
                PlansDestaque = mFirebaseRemoteConfig.getString("plano_destaque");
            }
            String [] myFeaturedPlans = PlansDestaque.split(",");

            // A set makes each lookup constant time and merges repeated codes, so a code listed
            // twice still yields one item.
            Set<String> featuredSet = new HashSet<String>(Arrays.asList(myFeaturedPlans));

            List<PlanItem> planItemList = new ArrayList<>();
            //carrega listas dos arrays
            Resources res = getResources();
            TypedArray typedIcons = res.obtainTypedArray(R.array.image_icon);
            TypedArray typedFundos = res.obtainTypedArray(R.array.image_fundo);
            TypedArray typedGradients = res.obtainTypedArray(R.array.image_degrade);
            TypedArray typedTitulos = res.obtainTypedArray(R.array.string_titulo);
            TypedArray typedDescricoes = res.obtainTypedArray(R.array.string_descricao);
            TypedArray typedCodigos = res.obtainTypedArray(R.array.string_cod);

            // size is the length of image_fundo, taken in onCreateView. The icon, gradient, title,
            // description and code arrays must hold at least that many entries in the same order,
            // because index j reads every one of them.
            for (int j = 0; j < size; j++) {
                if (featuredSet.contains(typedCodigos.getString(j))) {//está na lista de destaque
                    Log.v("plano_destaque", typedCodigos.getString(j));
                    PlanItem plano = new PlanItem();

                    plano.icon = VectorDrawableCompat.create(getActivity().getResources(), typedIcons.getResourceId(j, 0), getActivity().getTheme());
                    plano.background = typedFundos.getString(j);
                    // Here position is the index into the resource arrays. createCategoryPlans and
                    // createCategories store other values in this same field.
                    plano.position = j;
                    plano.gradient = typedGradients.getDrawable(j);
                    plano.title = typedTitulos.getString(j);
                    plano.description = typedDescricoes.getString(j);
                    plano.code = typedCodigos.getString(j);
                    plano.completed = false;
                    planItemList.add(plano);
                    // Removes the item that was just added, so excluded codes never reach the
                    // returned list.
                    if (ResourceUtils.isExcluded(plano.code)) planItemList.remove(plano);
                }
            }
            return planItemList;
        }

        /**
         * Builds the same items as createFeaturedPlans, without the featured filter: one for each
         * index below size, except excluded codes.
         */
        private List<PlanItem> createAllPlans(int size) {
            List<PlanItem> planItemList = new ArrayList<>();
            //carrega listas dos arrays
            Resources res = getResources();
            TypedArray typedIcons = res.obtainTypedArray(R.array.image_icon);
            TypedArray typedFundos = res.obtainTypedArray(R.array.image_fundo);
            TypedArray typedGradients = res.obtainTypedArray(R.array.image_degrade);
            TypedArray typedTitulos = res.obtainTypedArray(R.array.string_titulo);
            TypedArray typedDescricoes = res.obtainTypedArray(R.array.string_descricao);
            TypedArray typedCodigos = res.obtainTypedArray(R.array.string_cod);

            for (int i = 0; i < size; i++) {
                PlanItem plano = new PlanItem();

                plano.icon = VectorDrawableCompat.create(getActivity().getResources(), typedIcons.getResourceId(i, 0), getActivity().getTheme());
                plano.background = typedFundos.getString(i);
                plano.position = i;
                plano.gradient = typedGradients.getDrawable(i);
                plano.title = typedTitulos.getString(i);
                plano.description = typedDescricoes.getString(i);
                plano.code = typedCodigos.getString(i);
                plano.completed = false;
                planItemList.add(plano);
                if (ResourceUtils.isExcluded(plano.code)) planItemList.remove(plano);
            }
            return planItemList;
        }

        /**
         * Lists started plans. A plan counts as started when the "<code>_date" preference is
         * non-zero; for code "abc" the key is "abc_date". The loop covers every entry of
         * string_cod instead of a size passed in.
         */
        private List<PlanItem> createMyPlans() {//os que já foram iniciados
            Log.v("plano_destaque", "createListAtivo");
            SharedPreferences prefs = getActivity().getSharedPreferences("Options",Context.MODE_PRIVATE);
            Boolean novo = prefs.getBoolean("config_first", false);
            if (novo) Log.v("plano_destaque", "True");
            else Log.v("plano_destaque", "False");

            List<PlanItem> planItemList = new ArrayList<>();
            //carrega listas dos arrays
            Resources res = getResources();
            TypedArray typedIcons = res.obtainTypedArray(R.array.image_icon);
            TypedArray typedFundos = res.obtainTypedArray(R.array.image_fundo);
            TypedArray typedGradients = res.obtainTypedArray(R.array.image_degrade);
            TypedArray typedTitulos = res.obtainTypedArray(R.array.string_titulo);
            TypedArray typedDescricoes = res.obtainTypedArray(R.array.string_descricao);
            TypedArray typedCodigos = res.obtainTypedArray(R.array.string_cod);

            for (int i = 0; i < typedCodigos.length(); i++) {
                PlanItem plano = new PlanItem();

                plano.icon = VectorDrawableCompat.create(getActivity().getResources(), typedIcons.getResourceId(i, 0), getActivity().getTheme());
                plano.background = typedFundos.getString(i);
                plano.position = i;
                plano.gradient = typedGradients.getDrawable(i);
                plano.title = typedTitulos.getString(i);
                plano.description = typedDescricoes.getString(i);
                plano.code = typedCodigos.getString(i);
                plano.completed = false;//inicia como false, depois faz a verificação
                Long dateStart = prefs.getLong(typedCodigos.getString(i)+"_date", 0L);

                if (dateStart != 0L) { //Lista ativos
                    // Every item this method returns has completed set to true.
                    plano.completed = true;
                    //Conta o número total de dias completados
                    TypedArray typedPlano = res.obtainTypedArray(getResources().getIdentifier(plano.code, "array", getActivity().getPackageName()));
                    int count = 0;
                    for (int k=0; k<typedPlano.length(); k++) {
                        // Day k counts as done when the preference "<code>_<k>_0" is true, with k
                        // starting at 0.
                        if (prefs.getBoolean(plano.code+"_"+k+"_0", false)) count++;
                    }
                    // Integer math rounds the percentage down: 7 of 30 days gives 700/30 = 23.
                    plano.progress = count*100/typedPlano.length();
                    planItemList.add(plano);
                    if (ResourceUtils.isExcluded(plano.code)) planItemList.remove(plano);
                }
                else if (novo && i == typedCodigos.length()-1) {
                    plano.completed = true;
                    plano.progress = 50;
                }
            }
            return planItemList;
        }

        /**
         * Returns the plans of one category in the order that category lists their codes. It also
         * sets section_label3 to the category's title. position must be a valid index in both
         * string_categorias_planos and string_categorias.
         */
        private List<PlanItem> createCategoryPlans(int position, View rootView) { //cria a referências para as categorias
            Resources res = getResources();
            TypedArray typedPlansCategorias = res.obtainTypedArray(R.array.string_categorias_planos);
            TypedArray typedTitulos = res.obtainTypedArray(R.array.string_categorias); //pega o titulo
            // Each category entry is a comma-separated list of plan codes. Like the featured list,
            // it is split without trimming.
            String [] lista = typedPlansCategorias.getString(position).split(",");
            Set<String> featuredSet = new HashSet<String>(Arrays.asList(lista));

            List<PlanItem> planItemList = new ArrayList<>();
            //carrega listas dos arrays

            TypedArray typedIcons = res.obtainTypedArray(R.array.image_icon);
            TypedArray typedFundos = res.obtainTypedArray(R.array.image_fundo);
            TypedArray typedGradients = res.obtainTypedArray(R.array.image_degrade);
            TypedArray typedTitulos2 = res.obtainTypedArray(R.array.string_titulo);
            TypedArray typedDescricoes = res.obtainTypedArray(R.array.string_descricao);
            TypedArray typedCodigos = res.obtainTypedArray(R.array.string_cod);

            for (int i = 0; i < lista.length; i++) {
                for (int j = 0; j < typedCodigos.length(); j++) {
                    Log.v("Click", String.valueOf(typedCodigos.length()));
                    Log.v("Click", typedCodigos.getString(j));
                    Log.v("Click", lista[i]+ " " + lista.length);
                    // Needs an exact string match. If a code appears twice in string_cod, the plan
                    // is added twice.
                    if (lista[i].contentEquals(typedCodigos.getString(j))) {//está na categoria
                        PlanItem plano = new PlanItem();

                        plano.icon = VectorDrawableCompat.create(getActivity().getResources(), typedIcons.getResourceId(j, 0), getActivity().getTheme());
                        plano.background = typedFundos.getString(j);
                        // Here position holds the index within the category's list, not within the
                        // resource arrays.
                        plano.position = i;
                        plano.gradient = typedGradients.getDrawable(j);
                        plano.title = typedTitulos2.getString(j);
                        plano.description = typedDescricoes.getString(j);
                        plano.code = typedCodigos.getString(j);
                        plano.completed = false;
                        planItemList.add(plano);
                        if (ResourceUtils.isExcluded(plano.code)) planItemList.remove(plano);
                    }
                }
            }
            //modificar do segundo texview
            TextView tituloSecao = rootView.findViewById(R.id.section_label3);
            // string_categorias must use the same order as string_categorias_planos, because the
            // same position picks both the title and the codes.
            tituloSecao.setText(typedTitulos.getString(position));

            return planItemList;
        }

        /**
         * Builds one entry per category, counted by the length of the icon array. The color and
         * title arrays must be at least that long.
         */
        private List<PlanItem> createCategories() { //todos os espeficos por categoria
            List<PlanItem> planItemList = new ArrayList<>();
            //carrega listas dos arrays
            Resources res = getResources();
            TypedArray typedIcons = res.obtainTypedArray(R.array.string_categorias_icon);
            TypedArray typedColor = res.obtainTypedArray(R.array.string_categorias_colors);
            TypedArray typedTitulos = res.obtainTypedArray(R.array.string_categorias);

            for (int i = 0; i < typedIcons.length(); i++) {
                PlanItem plano = new PlanItem();

                plano.icon = VectorDrawableCompat.create(getActivity().getResources(), typedIcons.getResourceId(i, 0), getActivity().getTheme());
                // The position field holds the category's color resource id here, with 1 as the
                // fallback when the entry has no resource.
                plano.position = typedColor.getResourceId(i,1);
                plano.title = typedTitulos.getString(i);
                planItemList.add(plano);
            }
            return planItemList;
        }

        /**
         * The section number goes in the arguments bundle because a fragment the FragmentManager
         * recreates keeps its arguments but not its constructor state.
         */
        public static PlanSectionFragment newInstance(int sectionNumber) {
            PlanSectionFragment fragment = new PlanSectionFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Section 1 builds every list right away. Any other section only inflates its layout,
            // and onResume fills its list.
            if (getArguments().getInt(ARG_SECTION_NUMBER) <= 1) {
                plansRootView = inflater.inflate(R.layout.fragment_planos_new, container, false);
                try {
                    RecyclerView recDestaque = plansRootView.findViewById(R.id.recDestaque);
                    recDestaque.setNestedScrollingEnabled(false);

                    // The length of image_fundo sets how many plans the featured and all-plans
                    // lists scan.
                    int size = getResources().getStringArray(R.array.image_fundo).length;
                    PlansAdapter planAdapter = new PlansAdapter(createFeaturedPlans(size), getActivity());
                    recDestaque.setNestedScrollingEnabled(false);
                    recDestaque.setAdapter(planAdapter);

                    RecyclerView recCategorias = plansRootView.findViewById(R.id.recCategorias);
                    recCategorias.setNestedScrollingEnabled(false);

                    CategoryAdapter catAdapter = new CategoryAdapter(createCategories(), getActivity());
                    catAdapter.setOnCategorySelectedListener(this);
                    recCategorias.setNestedScrollingEnabled(false);
                    recCategorias.setAdapter(catAdapter);

                    RecyclerView recCategSelecionada = plansRootView.findViewById(R.id.recCategoriasSel);
                    recCategSelecionada.setNestedScrollingEnabled(false);
                    // The selected-category list starts on category 0 until the user taps another.
                    recCategSelecionada.setAdapter(new PlansAdapter(createCategoryPlans(0, plansRootView), getActivity()));//quando a pagina carrega seleciona a primeira

                    RecyclerView recTodos = plansRootView.findViewById(R.id.recTodos);
                    recTodos.setNestedScrollingEnabled(false);
                    recTodos.setAdapter(new PlansAdapter(createAllPlans(size), getActivity()));
                } catch (Exception e) {
                }
                return plansRootView;
            } else {
                // Inflate the layout for this fragment
                myPlansView = inflater.inflate(R.layout.fragment_planos_my_new, container, false);

                return myPlansView;
            }
        }

        //seleção da categoria
        @Override
        public void onCategorySelected(int position) {

            // Scrolls the page so section_label2 sits at the top, then shows the tapped category's
            // plans. The target offset adds the top of the label's grandparent to the label's own
            // top within its parent, so the label must sit exactly two levels below the scroll
            // content. For example, a grandparent top of 800 and a label top of 40 scroll to 840.
            MyNestedScrollView mNestedScrollViewLayout1 = plansRootView.findViewById(R.id.MyNestedScrollViewLayout);

            TextView tituloSecao = plansRootView.findViewById(R.id.section_label2);

            int posicaoSecao = ((View) tituloSecao.getParent().getParent()).getTop() + tituloSecao.getTop();

            mNestedScrollViewLayout1.scrollTo(0, 0);
            mNestedScrollViewLayout1.scrollTo(0, posicaoSecao);

            RecyclerView recViewSec = plansRootView.findViewById(R.id.recCategoriasSel);
            recViewSec.setNestedScrollingEnabled(false);
            // Each tap builds a new adapter and rebuilds the list from resources.
            // createCategoryPlans also updates the section_label3 title.
            recViewSec.setAdapter(new PlansAdapter(createCategoryPlans(position, plansRootView), getActivity()));
        }

        @Override
        public void onResume() {
            super.onResume();
            // The started-plans list is rebuilt on every resume, so progress saved on other
            // screens shows up on return.
            if (getArguments().getInt(ARG_SECTION_NUMBER) == 2) {
                Log.v("plano_destaque", "Refresh 123");
                RecyclerView myReciclerView = myPlansView.findViewById(R.id.recMyPlanos);
                myReciclerView.setNestedScrollingEnabled(false);
                myPlansAdapter = new MyPlansAdapter(createMyPlans(), getActivity());
                myPlansAdapter.setHasStableIds(true);
                myReciclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
                myReciclerView.setAdapter(myPlansAdapter);
            }
        }

    }

    /**
     * Converts the screen width from pixels to dp and asks for an anchored adaptive banner for the
     * current orientation: 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loads the banner once, on the first layout pass.
     */
    private void requestAdOnce() {
        if (!adRequested) {
            adRequested = true;
            loadAd();
        }
    }

    /**
     * Loads a banner ad.
     */
    private void loadAd() {
        // An AdView accepts its unit id and size only once. The guard in requestAdOnce keeps this
        // method from running twice on the same view.
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.banner_planosbiblicos));
        adView.setAdSize(adSize);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);
    }

    /**
     * Called when leaving the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is null when the no-ads purchase is set, so the banner is destroyed only if it
        // was created.
        BaseAdView banner = adView;
        if (banner != null) {
            banner.destroy();
        }
    }

    /**
     * Called when returning to the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseAdView banner = adView;
        // Resumes the banner, which was paused in onPause.
        if (banner != null) {
            banner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseAdView banner = adView;
        if (banner != null) {
            // Pauses the banner while the activity is not in the foreground.
            banner.pause();
        }
    }
}
