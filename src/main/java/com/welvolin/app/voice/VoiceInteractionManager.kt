package com.welvolin.app.voice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Speech in and out: Android's SpeechRecognizer publishes what it heard on [recognizedText], with
 * [isListening] and the input level in [amplitude] (0 to 1) for the visualizer; TextToSpeech
 * speaks the replies. Call from the main thread.
 */
class VoiceInteractionManager(private val context: Context) {
    private val _recognizedText = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val recognizedText: SharedFlow<String> = _recognizedText.asSharedFlow()

    private val _isListening = MutableStateFlow(false)
    val isListening: StateFlow<Boolean> = _isListening.asStateFlow()

    private val _amplitude = MutableStateFlow(0f)
    val amplitude: StateFlow<Float> = _amplitude.asStateFlow()

    private var recognizer: SpeechRecognizer? = null
    // Made early, so that the engine has started by the time the first reply comes.
    private var tts: TextToSpeech? = TextToSpeech(context, null)

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        // RMS runs from about -2 dB (silence) to 10 dB (loud speech).
        override fun onRmsChanged(rmsdB: Float) {
            _amplitude.value = ((rmsdB + 2f) / 12f).coerceIn(0f, 1f)
        }
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() = stopped()
        override fun onError(error: Int) = stopped()
        override fun onResults(results: Bundle?) {
            stopped()
            results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let {
                _recognizedText.tryEmit(it)
            }
        }
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    fun startListening() {
        val speech = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also {
            it.setRecognitionListener(listener)
            recognizer = it
        }
        _isListening.value = true
        speech.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        )
    }

    fun speak(text: String) {
        val engine = tts ?: TextToSpeech(context, null).also { tts = it }
        engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "welvolin-reply")
    }

    /** Frees the recognizer and the speech engine; both are made again when next used. */
    fun release() {
        recognizer?.destroy()
        recognizer = null
        tts?.shutdown()
        tts = null
        stopped()
    }

    private fun stopped() {
        _isListening.value = false
        _amplitude.value = 0f
    }
}
