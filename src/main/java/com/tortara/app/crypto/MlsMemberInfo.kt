package com.tortara.app.crypto

/**
 * One MLS group member: [leafIndex] is its leaf slot in the group tree,
 * [identity] its identity bytes.
 */
class MlsMemberInfo(val leafIndex: UInt, val identity: ByteArray)
