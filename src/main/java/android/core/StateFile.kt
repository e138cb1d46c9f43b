package android.core

import java.io.FileInputStream
import java.io.FileOutputStream

/** The saved state file `SyreDex_state.cfg`: read, written through a temporary file, then put in place ([AppHelper]). */
object StateFile {
    private val helper = object : AppHelper() {}

    /** The state file, or null when there is none yet. */
    @JvmStatic
    fun openForRead(): FileInputStream? = helper.openStateFile()

    /** The temporary file that a save writes, or null when no calculator screen is up. */
    @JvmStatic
    fun openForWrite(): FileOutputStream? = helper.createTempStateFile()

    /** Replaces the old state file by the temporary one just written. */
    @JvmStatic
    fun delete() {
        helper.commitStateFile()
    }
}
