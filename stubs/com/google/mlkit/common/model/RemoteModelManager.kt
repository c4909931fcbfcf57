/*
 * Stand-in for ML Kit's RemoteModelManager (ML Kit isn't served here): it answers from the models
 * that this process's translators have "downloaded" (see Translator); no model is fetched.
 */
package com.google.mlkit.common.model

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class RemoteModel(val modelName: String)

class RemoteModelManager private constructor() {
    fun isModelDownloaded(model: RemoteModel): Task<Boolean> = Tasks.forResult(model.modelName in downloaded)

    companion object {
        private val instance = RemoteModelManager()
        internal val downloaded: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

        @JvmStatic
        fun getInstance(): RemoteModelManager = instance

        /** Used by the translation stand-in when it "downloads" a model. */
        fun markDownloaded(modelName: String) { downloaded += modelName }
    }
}

/** Stand-in for ML Kit's download conditions; they are only recorded. */
class DownloadConditions private constructor(val requiresWifi: Boolean) {
    class Builder {
        private var wifi = false
        fun requireWifi(): Builder = apply { wifi = true }
        fun build(): DownloadConditions = DownloadConditions(wifi)
    }
}
