/*
 * Runs a questionnaire on a preference screen and sends the answers to a Firebase Realtime
 * Database. The activity reads display settings from the "Options" file and prefills the name and
 * email answers from the signed-in Firebase user. It then hosts SalFormFragment, which loads the
 * questions from XML. The fragment's change listeners reveal each question only when the earlier
 * answers allow it. On submit the fragment checks that every required answer is filled and writes
 * a multi-path update under gep/users/<uid>. It then stores "salqualificado" in "Options", logs a
 * "salentra" analytics event and opens the next activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.preference.PreferenceManager
import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.contact.WebViewHelperActivity
import com.pelnevio.bibleoffline_ru_synodal_1876.R
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.text.SimpleDateFormat

/**
 * Hosts SalFormFragment in R.id.settings and seeds the name and email answers before the fragment
 * reads them.
 */
class SalFormActivity : AppCompatActivity() {

    /**
     * Private "Options" preference file, shared by name with the fragment, which opens its own
     * handle to the same file.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from "modo"; 0 leaves the manifest theme, and 1 or more selects a theme
     * through ResourceUtils.themeForMode.
     */
    private var mode = 0
    private var noAdsPurchased: Boolean? = null
    private var bibleVersion: String? = null

    /**
     * Order matters: setTheme must run before setContentView so the layout inflates with the
     * chosen theme. The fragment transaction is committed asynchronously, so the prefill written
     * at the end of this method is already in place when the fragment's preferences bind. An
     * IllegalStateException anywhere in the body is caught, and the steps after it are skipped.
     */
    override fun onCreate(savedInstanceState: Bundle?){
        try {
            super.onCreate(savedInstanceState)
            backupManager = BackupManager(this)
            prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
            prefsEditor = prefs?.edit()
            noAdsPurchased = prefs?.getBoolean("compra_noads", false)
            // A missing "Options" file gives a null prefs, and the elvis falls back to mode 0, so
            // no theme is applied.
            mode = prefs?.getInt("modo", 0) ?: 0
            bibleVersion = (prefs
                ?.getString("versaob", getString(R.string.versaob)))
            // The second argument to themeForMode is passed as true here; only modes of 1 and
            // above reach this call.
            if (mode >= 1) setTheme(ResourceUtils.themeForMode(mode, true))
            setContentView(R.layout.settings_activity)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SalFormFragment())
                .commit()
            val ab: ActionBar? = supportActionBar
            ab?.setDisplayHomeAsUpEnabled(true)

            // currentUser is null when nobody is signed in; the elvis operators then store empty
            // strings.
            val user = FirebaseAuth.getInstance().currentUser

            // PreferenceFragmentCompat stores and reads preference values in the default shared
            // preferences, so writing P7 and P8 here fills the name and email fields. This
            // overwrites whatever was typed there on each creation of the activity.
            val sharedPreferences: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this.applicationContext)
            val editor = sharedPreferences.edit()
            editor.putString("sal_formulario_P7", user?.displayName ?: "")
            editor.putString("sal_formulario_P8", user?.email ?: "")
            editor.apply()
        } catch (e: IllegalStateException ) {
        }
    }

    /**
     * Preference screen holding the terms switch, questions 1 to 7 (keys sal_formulario_1 to
     * sal_formulario_E6) and the personal data fields. It submits the answers to Firebase and
     * moves on to LeadNEvanActivity or SalMainActivity.
     */
    class SalFormFragment : PreferenceFragmentCompat() {

        private lateinit var firebaseAnalytics: FirebaseAnalytics
        private var prefs: SharedPreferences? = null
        private var prefsEditor: SharedPreferences.Editor? = null
        private var backupManager: BackupManager? = null


        /**
         * The preference hierarchy comes entirely from R.xml.sal_form_preferences;
         * onActivityCreated looks the entries up by key and relies on them existing there.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            try {
                setPreferencesFromResource(R.xml.sal_form_preferences, rootKey)
            } catch (e: IllegalStateException ) {
            }
        }

        /**
         * All wiring happens here, after the hosting activity exists, because the listeners need
         * the activity for getSharedPreferences, startActivity and finish. Listeners are attached
         * first. Then a single pass sets the initial visibility from the stored answers, so
         * reopening the screen restores the same partly revealed form. ListPreference values are
         * strings; the code converts them with toInt and substitutes "-1" when a value is absent.
         */
        override fun onActivityCreated(savedInstanceState: Bundle?) {
            try {
                super.onActivityCreated(savedInstanceState)
                firebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
                backupManager = BackupManager(context)
                // Same "Options" file as the activity; the submit handlers and saveQuestionnaire
                // write "salqualificado" and the "sal_professor" keys through this editor.
                prefs = activity!!.getSharedPreferences("Options", Context.MODE_PRIVATE)
                prefsEditor = prefs?.edit()

                val termsTitle: Preference? = findPreference("sal_termos_lgpd")
                val termsSwitch: SwitchPreferenceCompat? = findPreference("sal_termos_switch")
                val termsButton: Preference = findPreference<Preference>("sal_termos_button") as Preference
                val formHeader: PreferenceCategory? = findPreference("sal_formulario_header")

                val question1: ListPreference? = findPreference("sal_formulario_1")
                val question2: ListPreference? = findPreference("sal_formulario_2")
                val question3: ListPreference? = findPreference("sal_formulario_3")
                val question4: ListPreference? = findPreference("sal_formulario_4")
                val question5: ListPreference? = findPreference("sal_formulario_E5")
                val question6: ListPreference? = findPreference("sal_formulario_E51")
                val question6m: EditTextPreference? = findPreference("sal_formulario_E52")
                val question7: ListPreference? = findPreference("sal_formulario_E6")

                val personalHeader: PreferenceCategory? = findPreference("sal_pessoal_header")
                val name: EditTextPreference? = findPreference("sal_formulario_P7")
                val email: EditTextPreference? = findPreference("sal_formulario_P8")
                val phone: EditTextPreference? = findPreference("sal_formulario_P9")
                // PreferencesDate is a custom preference. Its summary holds the chosen date as
                // text, and the submit handler parses that text.
                val birthDate: PreferencesDate? = findPreference("sal_formulario_P10")
                val submit: Preference = findPreference<Preference>("sal_enviar_button") as Preference

                // Opens the terms page in WebViewHelperActivity, passing the page address and
                // title as the "url" and "title" extras; returning true marks the click as
                // handled.
                termsButton.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    val intent = Intent(context, WebViewHelperActivity::class.java)
                    intent.putExtra("url", "https://app-site.example/terms/")
                    intent.putExtra("title", getString(R.string.sal_termos_header))
                    startActivity(intent)

                    true
                }

                // The listener runs before the new value is stored, so it uses newValue rather
                // than isChecked. Turning the switch off hides the form header, question 1 and the
                // personal section. Turning it on shows the header and question 1, and shows the
                // personal section again only if question 7 already has an answer. Deeper
                // questions keep whatever visibility they had.
                termsSwitch?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->
                    newValue as Boolean
                    formHeader?.isVisible = newValue
                    question1?.isVisible = newValue
                    if (!newValue) {
                        personalHeader?.isVisible = newValue
                    } else if (question7?.value?.isNotEmpty() == true) {
                        personalHeader?.isVisible = true
                    }

                    true
                }

                // Question 2 appears as soon as question 1 has any answer. Questions 3 and 4 are
                // only re-evaluated when question 2 is already answered; otherwise question 2's
                // own listener decides them. Example: question 1 = "2" with question 2 answered
                // shows question 3 and hides question 4, while "0" does the reverse.
                question1?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->
                            newValue as String
                            question2?.isVisible = newValue.isNotEmpty()
                            if (question2?.value?.isNotEmpty() == true) {
                                question3?.isVisible = newValue.toInt() > 0
                                question4?.isVisible = newValue.toInt() == 0
                            }

                    true
                }

                // Question 1's stored value decides the branch, with "-1" standing in when it is
                // unset, so neither question 3 nor question 4 shows until question 1 is answered.
                // Clearing question 2 hides both.
                question2?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->
                            newValue as String
                            if (newValue.isNotEmpty()) {
                                question3?.isVisible = (question1?.value ?: "-1").toInt() > 0
                                question4?.isVisible = (question1?.value ?: "-1").toInt() == 0
                            } else {
                                question3?.isVisible = false
                                question4?.isVisible = false
                            }

                    true
                }

                // Any answer to question 3 ends the form early: the answer ends up in the
                // "desevanl" flag (true only for "0"), and the activity is replaced by
                // LeadNEvanActivity. Questions 1 and 2 default to -1 if unset.
                question3?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->
                            newValue as String
                            if (newValue.isNotEmpty()) {

                                // Ao responder, salva o questionário e leva
                                // à tela de não evangelização.

                                saveQuestionnaire(newValue.toInt() == 0,
                                    question1?.value?.toInt() ?: -1,
                                    question2?.value?.toInt() ?: -1)
                                // The "tipo" extra "naoevan" selects the variant of
                                // LeadNEvanActivity; finishing this activity keeps the user from
                                // returning to the form with Back.
                                val intent = Intent(context, LeadNEvanActivity::class.java)
                                intent.putExtra("tipo", "naoevan")
                                activity!!.startActivity(intent)
                                activity!!.finish()
                            }

                    true
                }

                // Answer "0" reveals question 5, and any non-empty answer reveals question 7.
                // Answer "1" also hides the follow-ups to question 5 (E51 and E52), but it leaves
                // question 5 itself only hidden, not cleared, so its stored value still goes into
                // the submitted map.
                question4?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->
                    newValue as String
                    if (newValue.isNotEmpty()) {
                        question5?.isVisible = newValue.toInt() == 0
                        if (newValue.toInt() == 1) {
                            question6?.isVisible = false
                            question6m?.isVisible = false
                        }
                        question7?.isVisible = true
                    }

                    true
                }

                // Answer "1" shows the list follow-up (E51) and "0" shows the free-text follow-up
                // (E52); any other value changes neither.
                question5?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->
                    newValue as String
                    if (newValue.isNotEmpty()) {
                        question6?.isVisible = newValue.toInt() == 1
                        question6m?.isVisible = newValue.toInt() == 0
                    }

                    true
                }

                // The personal data section appears once question 7 is answered; clearing it does
                // not hide the section again.
                question7?.onPreferenceChangeListener =
                        Preference.OnPreferenceChangeListener { _, newValue ->
                    if ((newValue as String).isNotEmpty()) {
                        personalHeader?.isVisible = true
                    }

                    true
                }

                // Initial visibility mirrors the listeners but reads stored values. One
                // difference: questions 3 and 4 depend only on question 1 here, even when question
                // 2 is unanswered. The E51 and E52 follow-ups are only touched when question 4 is
                // "0", so otherwise they keep the visibility declared in the XML.
                formHeader?.isVisible = termsSwitch?.isChecked ?: false
                question1?.isVisible = termsSwitch?.isChecked ?: false
                question2?.isVisible = question1?.value?.isNotEmpty() == true
                question3?.isVisible = (question1?.value ?: "-1").toInt() > 0
                question4?.isVisible = (question1?.value ?: "-1").toInt() == 0
                question5?.isVisible = (question4?.value ?: "-1").toInt() == 0
                if ((question4?.value ?: "-1").toInt() == 0) {
                    question6?.isVisible = (question5?.value ?: "-1").toInt() == 1
                    question6m?.isVisible = (question5?.value ?: "-1").toInt() == 0
                }
                question7?.isVisible = question4?.value?.isNotEmpty() == true
                personalHeader?.isVisible = question7?.value?.isNotEmpty() == true
                // Copies the stored birth date string into the custom preference, with "" when it
                // has never been set.
                birthDate?.value = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getString("sal_formulario_P10", "")

                // Submission requires the terms switch, answers to questions 1, 2, 4 and 7, name,
                // email, phone and a non-empty birth date summary. Question 3 is absent because
                // answering it leaves the screen. The branches are tested in order, and the first
                // match writes a "naoqualificado" record: question 2 <= 1, then question 4 == 1,
                // then question 7 == 1. Only when none matches does the professor path run.
                // Example: question 2 = "3", question 4 = "0" and question 7 = "0" skip all three
                // and reach the professor path.
                submit.onPreferenceClickListener = Preference.OnPreferenceClickListener {

                        println(birthDate?.value)
                        println(birthDate?.defaultValue)
                        println(birthDate?.summary.isNullOrEmpty())
                        if (termsSwitch?.isChecked == true &&
                            question1?.value?.isNotEmpty() == true &&
                            question2?.value?.isNotEmpty() == true &&
                            question4?.value?.isNotEmpty() == true &&
                            question7?.value?.isNotEmpty() == true &&
                            name?.text?.isNotEmpty() == true &&
                            email?.text?.isNotEmpty() == true &&
                            phone?.text?.isNotEmpty() == true &&
                            birthDate?.summary?.isNotEmpty() == true) {

                            // This branch and the two after it build the same update map and
                            // differ only in the condition that selects them.
                            if (question2?.value.toString().toInt() <= 1) {
                                println("Vamos entrar em contato row2")

                                // getReference("") yields the database root; the child chain then
                                // addresses gep/users/<uid>, with an empty segment when there is
                                // no signed-in user.
                                val db = FirebaseDatabase.getInstance("https://app-database.example/")
                                    .getReference("")

                                val user = FirebaseAuth.getInstance().currentUser

                                val userGep = db.child("gep")
                                    .child("users")
                                    .child(user?.uid ?: "")

                                // Keys containing slashes make updateChildren a multi-path update.
                                // Each listed path under the user node is set, and sibling fields
                                // not named here are left untouched. The birth date is parsed with
                                // SimpleDateFormat in the device's default time zone, and the
                                // milliseconds are divided by 1000 to give epoch seconds. Example:
                                // "02-01-1970" in a UTC zone gives 86400000 ms, stored as 86400.
                                val childUpdates = hashMapOf<String, Any?>(
                                    "professor" to false,
                                    "codigo" to "naoqualificado",
                                    "questionario/religiao/" to question1?.value.toString().toInt(),
                                    "questionario/temporel/" to question2?.value.toString().toInt(),
                                    "questionario/parteigr/" to question4?.value.toString().toInt(),
                                    "questionario/igreja/" to (question5?.value?.toInt()?: 0),
                                    "questionario/igrejaparte/" to (question6?.value ?: ""),
                                    "questionario/igrejanome/" to (question6m?.text ?: ""),
                                    "questionario/evangelizar/" to question7?.value.toString().toInt(),
                                    "questionario/nome/" to name?.text,
                                    "questionario/email/" to email?.text,
                                    "questionario/telefone/" to phone?.text,
                                    "questionario/nascimento/" to
                                        SimpleDateFormat("dd-MM-yyyy")
                                            .parse(birthDate?.summary.toString())
                                            .time / 1000
                                )

                                // The update is sent without a completion listener, so the code
                                // moves on to local state and navigation without waiting for the
                                // server.
                                userGep.updateChildren(childUpdates)

                                // Marks "salqualificado" as 1 in "Options". The early exit through
                                // question 3 writes 2 instead, and the professor path writes 0.
                                // dataChanged asks the backup service to schedule a backup of the
                                // changed preferences.
                                prefsEditor!!.putInt("salqualificado", 1).apply()
                                backupManager!!.dataChanged()

                                val params = Bundle()
                                params.putString("codigo", "naoqualificado")
                                params.putInt("religiao", question1?.value.toString().toInt())
                                params.putInt("temporel", question2?.value.toString().toInt())
                                firebaseAnalytics.logEvent("salentra", params)

                                // The "tipo" extra "evan" selects the other LeadNEvanActivity
                                // variant from the "naoevan" one used after question 3.
                                val intent = Intent(context, LeadNEvanActivity::class.java)
                                intent.putExtra("tipo", "evan")
                                activity!!.startActivity(intent)
                                activity!!.finish()

                                return@OnPreferenceClickListener true
                            } else if (question4?.value.toString().toInt() == 1) {
                                println("Vamos entrar em contato row2")

                                val db = FirebaseDatabase.getInstance("https://app-database.example/")
                                    .getReference("")

                                val user = FirebaseAuth.getInstance().currentUser

                                val userGep = db.child("gep")
                                    .child("users")
                                    .child(user?.uid ?: "")

                                val childUpdates = hashMapOf<String, Any?>(
                                    "professor" to false,
                                    "codigo" to "naoqualificado",
                                    "questionario/religiao/" to question1?.value.toString().toInt(),
                                    "questionario/temporel/" to question2?.value.toString().toInt(),
                                    "questionario/parteigr/" to question4?.value.toString().toInt(),
                                    "questionario/igreja/" to (question5?.value?.toInt()?: 0),
                                    "questionario/igrejaparte/" to (question6?.value ?: ""),
                                    "questionario/igrejanome/" to (question6m?.text ?: ""),
                                    "questionario/evangelizar/" to question7?.value.toString().toInt(),
                                    "questionario/nome/" to name?.text,
                                    "questionario/email/" to email?.text,
                                    "questionario/telefone/" to phone?.text,
                                    "questionario/nascimento/" to
                                            SimpleDateFormat("dd-MM-yyyy")
                                                .parse(birthDate?.summary.toString())
                                                .time / 1000
                                )

                                userGep.updateChildren(childUpdates)

                                prefsEditor!!.putInt("salqualificado", 1).apply()
                                backupManager!!.dataChanged()

                                val params = Bundle()
                                params.putString("codigo", "naoqualificado")
                                params.putInt("religiao", question1?.value.toString().toInt())
                                params.putInt("temporel", question2?.value.toString().toInt())
                                firebaseAnalytics.logEvent("salentra", params)

                                val intent = Intent(context, LeadNEvanActivity::class.java)
                                intent.putExtra("tipo", "evan")
                                activity!!.startActivity(intent)
                                activity!!.finish()

                                return@OnPreferenceClickListener true
                            } else if (question7?.value.toString().toInt() == 1) {
                                println("Vamos entrar em contato row2")

                                val db = FirebaseDatabase.getInstance("https://app-database.example/")
                                    .getReference("")

                                val user = FirebaseAuth.getInstance().currentUser

                                val userGep = db.child("gep")
                                    .child("users")
                                    .child(user?.uid ?: "")

                                val childUpdates = hashMapOf<String, Any?>(
                                    "professor" to false,
                                    "codigo" to "naoqualificado",
                                    "questionario/religiao/" to question1?.value.toString().toInt(),
                                    "questionario/temporel/" to question2?.value.toString().toInt(),
                                    "questionario/parteigr/" to question4?.value.toString().toInt(),
                                    "questionario/igreja/" to (question5?.value?.toInt()?: 0),
                                    "questionario/igrejaparte/" to (question6?.value ?: ""),
                                    "questionario/igrejanome/" to (question6m?.text ?: ""),
                                    "questionario/evangelizar/" to question7?.value.toString().toInt(),
                                    "questionario/nome/" to name?.text,
                                    "questionario/email/" to email?.text,
                                    "questionario/telefone/" to phone?.text,
                                    "questionario/nascimento/" to
                                            SimpleDateFormat("dd-MM-yyyy")
                                                .parse(birthDate?.summary.toString())
                                                .time / 1000
                                )

                                userGep.updateChildren(childUpdates)

                                prefsEditor!!.putInt("salqualificado", 1).apply()
                                backupManager!!.dataChanged()

                                val params = Bundle()
                                params.putString("codigo", "naoqualificado")
                                params.putInt("religiao", question1?.value.toString().toInt())
                                params.putInt("temporel", question2?.value.toString().toInt())
                                firebaseAnalytics.logEvent("salentra", params)

                                val intent = Intent(context, LeadNEvanActivity::class.java)
                                intent.putExtra("tipo", "evan")
                                activity!!.startActivity(intent)
                                activity!!.finish()

                                return@OnPreferenceClickListener true
                            }

                            // Elvis binds tighter than ==, so this reads as (question 5 as Int, or
                            // 0) == 1. Choosing answer "1" for question 5 without picking a list
                            // follow-up stops submission with the incomplete message. A missing
                            // question 5 becomes 0 and passes.
                            if (question6?.value.isNullOrEmpty() &&
                                question5?.value?.toInt()?: 0  == 1)
                            {
                                println("Entrei 12")
                                showSnackbar(R.string.sal_incompletos)

                                return@OnPreferenceClickListener true
                            }

                            // Professor path: reached only when question 2 > 1, question 4 is not
                            // 1 and question 7 is not 1.
                            val db = FirebaseDatabase.getInstance("https://app-database.example/")
                                .getReference("")

                            val user = FirebaseAuth.getInstance().currentUser

                            val userGep = db.child("gep")
                                .child("users")
                                .child(user?.uid ?: "")

                            // Código conforme a resposta sobre a igreja
                            val code = if (question5?.value?.toInt() == 0) {
                                "qualificado"
                            } else if (question5?.value?.toInt() == 1) {
                                val churchPart = question6?.value ?: ""
                                question6m?.setText("icf")

                                churchPart
                            } else {
                                "qualificado"
                            }

                            // Same paths as the non-qualified branches, but "professor" is true
                            // and "codigo" carries the computed code.
                            val childUpdates = hashMapOf<String, Any?>(
                                "professor" to true,
                                "codigo" to code,
                                "questionario/religiao/" to question1?.value.toString().toInt(),
                                "questionario/temporel/" to question2?.value.toString().toInt(),
                                "questionario/parteigr/" to question4?.value.toString().toInt(),
                                "questionario/igreja/" to (question5?.value?.toInt()?: 0),
                                "questionario/igrejaparte/" to (question6?.value ?: ""),
                                "questionario/igrejanome/" to (question6m?.text ?: ""),
                                "questionario/evangelizar/" to question7?.value.toString().toInt(),
                                "questionario/nome/" to name?.text,
                                "questionario/email/" to email?.text,
                                "questionario/telefone/" to phone?.text,
                                "questionario/nascimento/" to
                                    SimpleDateFormat("dd-MM-yyyy")
                                        .parse(birthDate?.summary.toString())
                                        .time / 1000
                            )

                            userGep.updateChildren(childUpdates)

                            val params = Bundle()
                            params.putString("codigo", code)
                            params.putInt("religiao", question1?.value.toString().toInt())
                            params.putInt("temporel", question2?.value.toString().toInt())
                            firebaseAnalytics.logEvent("salentra", params)

                            // This reference comes from the default database instance, not the one
                            // opened by URL above, and sets users/<uid>/professor to true there.
                            val userRealtime = FirebaseDatabase.getInstance().reference
                                .child("users")
                                .child(user?.uid ?: "")

                            val childUpdatesRealtime = HashMap<String, Any>()
                            childUpdatesRealtime["professor"] = true

                            userRealtime.updateChildren(childUpdatesRealtime)

                            // Unlike the other outcomes, this one also records that the user is a
                            // professor and keeps the user id under "sal_professor_key"; the value
                            // is null when no user is signed in.
                            prefsEditor!!.putInt("salqualificado", 0).apply()
                            prefsEditor!!.putBoolean("sal_professor", true).apply()
                            prefsEditor!!.putString("sal_professor_key", user?.uid).apply()
                            backupManager!!.dataChanged()

                            // Replaces the form with SalMainActivity, opened with "tipo" =
                            // "Professor".
                            val intent = Intent(context, SalMainActivity::class.java)
                            intent.putExtra("tipo", "Professor")
                            activity!!.startActivity(intent)
                            activity!!.finish()

                            return@OnPreferenceClickListener true

                        }

                        // Reached when any required field is missing; the form stays open with its
                        // answers kept.
                        println("Nao está completo")
                        showSnackbar(R.string.sal_incompletos)

                    true
                }

            } catch (e: IllegalStateException ) {
            }
        }

        /**
         * Shows a long Snackbar anchored on the fragment's root view; when the view is gone,
         * nothing is shown, and any exception from Snackbar is caught.
         */
        private fun showSnackbar(id: Int) {
            try {
                val snack: Snackbar? = this.view?.let { Snackbar.make(it, id, Snackbar.LENGTH_LONG) }
                snack?.show()
            } catch (e: Exception) {
            }
        }

        /**
         * PreferencesDate entries open DatePreferenceFragment, built by its newInstance from the
         * preference. setTargetFragment lets the dialog reach back to this fragment. All other
         * preference types fall through to the standard dialogs. The dialog is only shown while a
         * fragmentManager is available.
         */
        override fun onDisplayPreferenceDialog(preference: Preference) {
            try {
                if (preference is PreferencesDate) {
                    val f: DialogFragment =
                        DatePreferenceFragment.newInstance(
                            preference
                        )
                    f.setTargetFragment(this, 0)
                    fragmentManager?.let {
                        f.show(
                            it,
                            "androidx.preference.PreferenceDialogFragmentCompat"
                        )
                    }
                } else super.onDisplayPreferenceDialog(preference)
            } catch (e: IllegalStateException ) {
            }
        }

        /**
         * Records the early exit taken after question 3. desevanl carries that answer as a flag,
         * while r1 and r2 are questions 1 and 2, or -1 when unset. Name and email come from the
         * Firebase user rather than the form fields, since the personal section is not reached on
         * this path. The user node is written with "codigo" "naoqualificado", "salqualificado" is
         * set to 2 and the same "salentra" event is logged.
         */
        fun saveQuestionnaire(desevanl: Boolean, r1: Int, r2: Int) {
            try {

                val db = FirebaseDatabase.getInstance("https://app-database.example/")
                    .getReference("")

                val user = FirebaseAuth.getInstance().currentUser

                val userGep = db.child("gep")
                    .child("users")
                    .child(user?.uid ?: "")

                // Keys here have no trailing slash, unlike the submit handlers, and the map holds
                // only these seven paths. Any other questionnaire fields already under the user
                // node keep their values.
                val childUpdates = hashMapOf<String, Any>(
                    "professor" to false,
                    "codigo" to "naoqualificado",
                    "questionario/religiao" to r1,
                    "questionario/temporel" to r2,
                    "questionario/desevanl" to desevanl,
                    "questionario/nome" to (user?.displayName ?: ""),
                    "questionario/email" to (user?.email ?: "")
                )

                userGep.updateChildren(childUpdates)

                prefsEditor!!.putInt("salqualificado", 2).apply()
                backupManager!!.dataChanged()

                val params = Bundle()
                params.putString("codigo", "naoqualificado")
                params.putInt("religiao", r1)
                params.putInt("temporel", r2)
                firebaseAnalytics.logEvent("salentra", params)
            } catch (e: IllegalStateException ) {
            }
        }

    }

}
