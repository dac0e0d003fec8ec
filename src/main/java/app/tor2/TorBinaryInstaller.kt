package app.tor2

import android.content.Context
import java.io.File
import java.io.FileOutputStream

/**
 * Locates the Tor binary shipped with the app and installs the geoip files into the Tor data directory.
 */
class TorBinaryInstaller(val context: Context) {

    /**
     * Installs the geoip files and returns an executable Tor binary.
     * @throws IllegalStateException if no executable binary is found
     */
    fun findTorBinary(): File {
        // Setting "tor.binary": a tor binary already on the machine (e.g. Debian's /usr/bin/tor)
        // instead of the one shipped with the app.
        val installed = System.getProperty(TOR_BINARY_SETTING)?.let { File(it) }
        if (installed != null && installed.canExecute()) {
            installGeoipFiles()
            return installed
        }

        // The binary is expected as libtor.so in the native library directory
        val nativeLibraryDir = context.applicationInfo.nativeLibraryDir
        // Only this exact path is tried first; every other name and directory is searched only
        // when it is absent or cannot be made executable.
        val nativeLibDir = File(nativeLibraryDir)
        val torBinaryFile = File(nativeLibDir, "libtor.so")
        
        // Verify it's executable
        if (torBinaryFile.exists() && torBinaryFile.canExecute()) {
            // The geoip files are copied again on every successful lookup, overwriting any earlier
            // copy.
            installGeoipFiles()
            return torBinaryFile
        } else if (torBinaryFile.exists()) {
            // File exists but can't be executed - try to make it executable
            torBinaryFile.setExecutable(true, true)
            // The result of setExecutable is ignored, and ownerOnly=true grants execute to the
            // owner only, so canExecute alone decides whether the file is used.
            if (torBinaryFile.canExecute()) {
                installGeoipFiles()
                return torBinaryFile
            }
        }
        
        // If not found at expected location, check alternative locations
        val alternativeNames = listOf("libtor.so", "tor", "libTor.so", "tor.so")
        // Directories are searched in list order and names in alternativeNames order within each.
        // The first executable match wins, so nativeLibDir is checked again with the extra names.
        val possibleDirs = listOf(
            nativeLibDir,
            File(context.filesDir.parentFile, "lib"),
            File(context.filesDir.parentFile, "lib/arm64-v8a"),
            File(context.filesDir.parentFile, "lib/armeabi-v7a"),
            File(context.filesDir.parentFile, "lib/x86_64"),
            File(context.filesDir.parentFile, "lib/x86"),
            // Also check in app's data directory structure
            File("/data/app")
        )
        
        for (dir in possibleDirs) {
            if (dir.exists()) {
                for (name in alternativeNames) {
                    val testFile = File(dir, name)
                    if (testFile.exists()) {
                        testFile.setExecutable(true, true)
                        if (testFile.canExecute()) {
                            installGeoipFiles()
                            return testFile
                        }
                    }
                }
                
                // If dir is /data/app, search subdirectories
                if (dir.absolutePath == "/data/app") {
                    // listFiles returns null when the directory cannot be read, so the per-package
                    // scan is skipped instead of throwing.
                    dir.listFiles()?.forEach { subDir ->
                        if (subDir.name.contains(context.packageName)) {
                            for (name in alternativeNames) {
                                // For each name, every lib folder is tried before moving to the
                                // next name. The x86 folder is not in this list.
                                for (libDir in listOf("lib/arm64-v8a", "lib/armeabi-v7a", "lib/x86_64", "lib")) {
                                    val testFile = File(subDir, "$libDir/$name")
                                    if (testFile.exists()) {
                                        testFile.setExecutable(true, true)
                                        if (testFile.canExecute()) {
                                            installGeoipFiles()
                                            return testFile
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Reached when no candidate exists or none could be made executable.
        throw IllegalStateException(
            "Could not find Tor binary. Native lib dir: $nativeLibraryDir. " +
            "Make sure tor-android dependency is included."
        )
    }
    
    /**
     * Installs geoip and geoip6 files into filesDir/tor/geoip.
     * Missing assets are skipped without an error.
     */
    fun installGeoipFiles() {
        // Tor data directory: filesDir/tor
        val torDataDir = File(context.filesDir, "tor")
        // mkdirs failures are ignored here. A missing directory later shows up only as a copy
        // failure, which copyAssetToFile swallows.
        if (!torDataDir.exists()) {
            torDataDir.mkdirs()
        }
        
        val geoipDir = File(torDataDir, "geoip")
        if (!geoipDir.exists()) {
            geoipDir.mkdirs()
        }
        
        // Copy geoip files from assets
        val geoipFile = File(geoipDir, "geoip")
        val geoip6File = File(geoipDir, "geoip6")
        
        // Each file is looked up on its own, so geoip can be installed while geoip6 is missing, or
        // the other way round.
        copyAssetToFile(geoipFile, "geoip")
        copyAssetToFile(geoip6File, "geoip6")
    }
    
    /**
     * Copies an asset to the destination, trying the "common/" and "geoip/" folders and the assets root in turn.
     */
    fun copyAssetToFile(destFile: File, assetName: String) {
        // Try different possible locations
        val possibleAssetNames = listOf(
            "common/$assetName",
            "geoip/$assetName",
            assetName
        )
        
        // The first name that opens and copies fully wins. Any exception moves on to the next
        // name, including a write failure after a successful open, and a later success truncates
        // the partial file. If every name fails, nothing is reported.
        for (possibleName in possibleAssetNames) {
            try {
                context.assets.open(possibleName).use { input ->
                    FileOutputStream(destFile).use { output ->
                        input.copyTo(output)
                    }
                }
                return
            } catch (e: Exception) {
                // Try next possible name
            }
        }
    }

    companion object {
        const val TOR_BINARY_SETTING = "tor.binary"
    }
}
