package android.core

import android.content.Context

class ItemFactory {
    fun getVersionCode(): Int {
        return HeaderView.getVersionCode()
    }

    // Builds the view and attaches a spec carrying the translated title.
    fun createJob(context: Context, title: String, color: String, code: Int, topic: String): HeaderView {
        val colorKey = ColorKeys.DEFAULT
        val job = SimpleJob(context, color, topic, colorKey)
        val spec = FormatSpec(colorKey, Messages.getMessage(title), code.toFloat(), "", null, 0)
        job.setSpec(spec)
        return job;
    }
}
