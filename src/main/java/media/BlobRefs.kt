package media

/** The blob id uploaded for each group member (member id -> blob id) for one file message. */
class BlobRefs {
    private val refs = HashMap<String, String>()

    @Synchronized fun add(memberId: String, blobId: String) {
        refs[memberId] = blobId
    }

    @Synchronized fun toHashMap(): HashMap<String, String> = HashMap(refs)
}
