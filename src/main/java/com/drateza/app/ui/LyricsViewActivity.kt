/*
 * Shows one song's lyrics, found by the title and artist in the launching intent, in a Compose
 * screen over a gradient with falling notes. onCreate reads both extras and sets the themed
 * content built from them. LyricsViewScreen loads the stored row from the local lyrics database
 * for that pair and keeps the original and the translated text in Compose state. It hands one of
 * these states to the body. Top bar actions start translations through TranslationManager and pass
 * the text currently chosen, without time tags, to saveLyrics or shareLyrics.
 */
package com.drateza.app.ui

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drateza.app.translation.TranslationManager
import com.drateza.app.ui.components.FallingMusicNotes
import com.drateza.app.ui.theme.DrateZaTheme
import com.drateza.common.local.LyricsDatabase
import java.io.File
import kotlinx.coroutines.launch

/**
 * Full-screen lyrics viewer. Scrollable, save/share/language actions.
 */
class LyricsViewActivity : ComponentActivity() {

    /**
     * Intent extra keys that a caller must fill for this activity to find the song; both are
     * matched together in the database lookup.
     */
    companion object {
        const val EXTRA_SONG_TITLE = "song_title"
        const val EXTRA_SONG_ARTIST = "song_artist"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty string rather than null, so the lookup still runs and
        // simply finds no row.
        val songTitle = intent.getStringExtra(EXTRA_SONG_TITLE) ?: ""
        val songArtist = intent.getStringExtra(EXTRA_SONG_ARTIST) ?: ""

        // The content is built once, outside the setContent lambda, and is only invoked inside the
        // theme.
        val content = LyricsViewOnCreateContent(this, songTitle, songArtist)
        setContent {
            DrateZaTheme {
                content()
            }
        }
    }

    /** The lyrics as shown: without LRC time tags. */
    private fun shownLyrics(text: String?): String = lyricsWithoutTimeTags(text.orEmpty()).joinToString("\n")

    /** Writes the lyrics as a text file named after the song into the app's documents folder. */
    private fun saveLyrics(title: String, artist: String, lyrics: String) {
        // Characters not allowed in file names become underscores, so title "AC/DC: Live" with
        // artist "X" gives "AC_DC_ Live - X.txt".
        val name = "$title - $artist".replace(Regex("""[\\/:*?"<>|]"""), "_") + ".txt"
        // getExternalFilesDir returns null when shared storage is unavailable, so the file then
        // goes to internal storage instead.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) ?: filesDir, name)
        // Layout is title, artist, a blank line, then the lyrics. An existing file with the same
        // name is overwritten.
        file.writeText("$title\n$artist\n\n$lyrics\n")
        Toast.makeText(this, "Saved to ${file.absolutePath}", Toast.LENGTH_LONG).show()
    }

    /** Sends the lyrics with title and artist through the system share sheet. */
    private fun shareLyrics(title: String, artist: String, lyrics: String) {
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "$title - $artist")
            putExtra(Intent.EXTRA_TEXT, "$title - $artist\n\n$lyrics")
        }
        // createChooser shows the picker every time instead of reusing a remembered default app.
        startActivity(Intent.createChooser(send, "Share lyrics"))
    }

    /**
     * Save and Share use the translation while the toggle is on and a result exists, and fall back
     * to the original text otherwise. A null text is saved or shared as empty lyrics.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun LyricsViewScreen(title: String, artist: String) {
        // Inside this member composable, this is the activity itself, used as the Context for the
        // database and the translator.
        val context = this
        // remember keeps one database handle across recompositions instead of fetching it on every
        // frame.
        val database = remember { LyricsDatabase.getDatabase(context) }
        // The body reads these states themselves: the original or the translation.
        val lyricsState = remember { mutableStateOf<String?>(null) }
        // Both the State object and a delegated var are kept: the var is for writes here, and the
        // State object is what the body receives.
        var lyricsText by lyricsState
        val translatedState = remember { mutableStateOf<String?>(null) }
        var translatedText by translatedState
        val loadingState = remember { mutableStateOf(true) }
        var isLoading by loadingState
        var showTranslation by remember { mutableStateOf(false) }
        var showLanguageMenu by remember { mutableStateOf(false) }

        val translationManager = remember { TranslationManager.getInstance(context) }
        val coroutineScope = rememberCoroutineScope()

        // Keyed on title and artist, so the query reruns, and any earlier one is cancelled, only
        // when either changes.
        LaunchedEffect(title, artist) {
            val entity = database.lyricsDao().getLyrics(title, artist)
            // Synced lyrics win over plain ones when both exist; with no matching row, or neither
            // column set, lyricsText stays null and the body shows "No lyrics found".
            lyricsText = entity?.syncedLyrics ?: entity?.plainLyrics
            // Loading ends even when nothing was found, so the body can switch from the spinner to
            // the empty message.
            isLoading = false
        }

        // Children of the Box are drawn in order, so the notes sit above the gradient and below
        // the Scaffold.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        listOf(
                            Color(0xFF0F172A),
                            Color(0xFF1E1B4B),
                            Color(0xFF312E81)
                        )
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // Falling music notes behind lyrics
            FallingMusicNotes()

            // Both Scaffold and TopAppBar use transparent containers so the gradient and notes
            // stay visible behind the lyrics.
            Scaffold(
                topBar = {
                    TopAppBar(
                        title = { TopBarTitle(title, artist)() },
                        navigationIcon = { BackNavigationIcon(this@LyricsViewActivity)() },
                actions = {
                    // Toggle translation
                    IconButton(onClick = {
                        showTranslation = !showTranslation
                        if (showTranslation && translatedText == null) {
                            // The coroutine belongs to the composition's scope and is cancelled if
                            // the screen leaves composition before the translation returns.
                            coroutineScope.launch {
                                // A translation is fetched only while none is cached, so switching
                                // the toggle off and on reuses it. If a language-menu translation
                                // is also running, whichever finishes last sets the text.
                                translatedText = translationManager.translateLyrics(lyricsText)
                            }
                        }
                    }) {
                        // The accent tint marks the toggle as on. The text itself switches only
                        // after translatedText is non-null.
                        Icon(
                            imageVector = Icons.Default.Language,
                            contentDescription = "Translate",
                            tint = if (showTranslation) Color(0xFF6C63FF) else Color.White
                        )
                    }

                    IconButton(onClick = { showLanguageMenu = true }) {
                        Icon(
                            imageVector = Icons.Default.Translate,
                            contentDescription = "Select language",
                            tint = Color.White
                        )
                    }

                    DropdownMenu(
                        expanded = showLanguageMenu,
                        onDismissRequest = { showLanguageMenu = false }
                    ) {
                        // Each supported language is destructured into a code, passed to the
                        // translator, and a name, shown in the menu.
                        translationManager.getSupportedLanguages().forEach { (code, name) ->
                            DropdownMenuItem(
                                text = { Text(name) },
                                onClick = {
                                    showLanguageMenu = false
                                    showTranslation = true
                                    coroutineScope.launch {
                                        // Unlike the toggle, picking a language always launches a
                                        // new translation from that language and replaces any
                                        // earlier result.
                                        translatedText = translationManager.translateLyrics(lyricsText, code)
                                    }
                                }
                            )
                        }
                    }

                    // Save button
                    IconButton(onClick = {
                        saveLyrics(title, artist, shownLyrics(if (showTranslation) translatedText ?: lyricsText else lyricsText))
                    }) {
                        // Save writes the same text that Share would send at that moment.
                        Icon(
                            imageVector = Icons.Default.Save,
                            contentDescription = "Save",
                            tint = Color.White
                        )
                    }

                    // Share button
                    IconButton(onClick = {
                        shareLyrics(title, artist, shownLyrics(if (showTranslation) translatedText ?: lyricsText else lyricsText))
                    }) {
                        // Share sends the text as plain text with "title - artist" as subject and
                        // first line.
                        Icon(
                            imageVector = Icons.Default.Share,
                            contentDescription = "Share",
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent
                )
            )
        },
        containerColor = Color.Transparent
            ) { padding ->
                // While the toggle is on, the translation shows once it has arrived.
                LyricsBodyContent(loadingState, if (showTranslation && translatedText != null) translatedState else lyricsState)(padding)
            }
        }
    }
}
