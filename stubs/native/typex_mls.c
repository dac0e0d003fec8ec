/*
 * STAND-IN for the maker's native library "typex_mls" (libtypex_mls.so), which can't be had.
 * Exports every symbol uniffi/typex_mls/UniffiLib.kt declares, with the same C signatures, and hands
 * each call's arguments as byte arrays through JNI to stubs.typex_mls.TypexMlsStandIn.call, which
 * does the work. Built by the pom with gcc against the JDK's JNI headers into target/native.
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct { uint64_t capacity; uint64_t len; uint8_t *data; } RustBuffer;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { const uint8_t *p; size_t n; uint8_t inl[8]; } Arg;
typedef void (*ContinuationCallback)(uint64_t data, int8_t poll_result);

static RustBuffer buffer_of(uint8_t *p, size_t n) {
    RustBuffer b = { n, n, p };
    return b;
}

static uint8_t *alloc_bytes(size_t n) { return (uint8_t *) malloc(n ? n : 1); }

static JNIEnv *jni_env(void) {
    typedef jint (*GetVMs)(JavaVM **, jsize, jsize *);
    GetVMs get = (GetVMs) dlsym(RTLD_DEFAULT, "JNI_GetCreatedJavaVMs");
    JavaVM *vm = NULL;
    jsize n = 0;
    if (!get || get(&vm, 1, &n) != JNI_OK || n < 1) return NULL;
    JNIEnv *env = NULL;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) == JNI_EDETACHED)
        (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    return env;
}

static void set_panic(RustCallStatus *st, const char *msg) {
    size_t n = strlen(msg);
    uint8_t *p = alloc_bytes(n);
    memcpy(p, msg, n);
    st->code = 2;
    st->error_buf = buffer_of(p, n);
}

/* Calls TypexMlsStandIn.call(fn, args); returns the payload on success (status 0), else NULL with
 * the status filled in. */
static uint8_t *call_java(const char *fn, int nargs, Arg *args, RustCallStatus *st, size_t *out_len) {
    JNIEnv *env = jni_env();
    if (!env) { set_panic(st, "no JVM"); return NULL; }
    (*env)->PushLocalFrame(env, nargs + 8);
    jclass cls = (*env)->FindClass(env, "stubs/typex_mls/TypexMlsStandIn");
    jmethodID mid = cls ? (*env)->GetStaticMethodID(env, cls, "call", "(Ljava/lang/String;[[B)[B") : NULL;
    if (!mid) {
        (*env)->ExceptionClear(env);
        (*env)->PopLocalFrame(env, NULL);
        set_panic(st, "stand-in class not found");
        return NULL;
    }
    jobjectArray arr = (*env)->NewObjectArray(env, nargs, (*env)->FindClass(env, "[B"), NULL);
    for (int i = 0; i < nargs; i++) {
        jbyteArray b = (*env)->NewByteArray(env, (jsize) args[i].n);
        (*env)->SetByteArrayRegion(env, b, 0, (jsize) args[i].n, (const jbyte *) args[i].p);
        (*env)->SetObjectArrayElement(env, arr, i, b);
    }
    jbyteArray res = (jbyteArray) (*env)->CallStaticObjectMethod(env, cls, mid, (*env)->NewStringUTF(env, fn), arr);
    if ((*env)->ExceptionCheck(env) || !res) {
        (*env)->ExceptionClear(env);
        (*env)->PopLocalFrame(env, NULL);
        set_panic(st, "stand-in call failed");
        return NULL;
    }
    jsize total = (*env)->GetArrayLength(env, res);
    uint8_t *all = alloc_bytes((size_t) total);
    (*env)->GetByteArrayRegion(env, res, 0, total, (jbyte *) all);
    (*env)->PopLocalFrame(env, NULL);
    size_t n = total > 0 ? (size_t) total - 1 : 0;
    uint8_t *payload = alloc_bytes(n);
    if (n) memcpy(payload, all + 1, n);
    int8_t code = total > 0 ? (int8_t) all[0] : 2;
    free(all);
    if (code != 0) {
        st->code = code;
        st->error_buf = buffer_of(payload, n);
        return NULL;
    }
    *out_len = n;
    return payload;
}

/* argument makers: buffers are owned by the callee and freed once copied */
static Arg A_BUF(RustBuffer b) { Arg a = { b.data, (size_t) b.len, {0} }; return a; }
static Arg A_I32(int32_t v) {
    Arg a = { NULL, 4, { (uint8_t) (v >> 24), (uint8_t) (v >> 16), (uint8_t) (v >> 8), (uint8_t) v } };
    return a;
}
static Arg A_PTR(void *ptr) {
    uint64_t v = (uint64_t) (uintptr_t) ptr;
    Arg a = { NULL, 8, {0} };
    for (int i = 0; i < 8; i++) a.inl[i] = (uint8_t) (v >> (56 - 8 * i));
    return a;
}

static uint8_t *run(const char *fn, int n, Arg *a, RustCallStatus *st, size_t *len) {
    for (int i = 0; i < n; i++) if (!a[i].p) a[i].p = a[i].inl;
    uint8_t *r = call_java(fn, n, a, st, len);
    return r;
}

static void free_bufs(int n, RustBuffer *b) { for (int i = 0; i < n; i++) free(b[i].data); }

static RustBuffer ret_buf(const char *fn, int n, Arg *a, RustCallStatus *st) {
    size_t len = 0;
    uint8_t *p = run(fn, n, a, st, &len);
    RustBuffer none = { 0, 0, NULL };
    return p ? buffer_of(p, len) : none;
}

static int8_t ret_i8(const char *fn, int n, Arg *a, RustCallStatus *st) {
    size_t len = 0;
    uint8_t *p = run(fn, n, a, st, &len);
    int8_t v = p && len > 0 ? (int8_t) p[0] : 0;
    free(p);
    return v;
}

static uint64_t ret_u64(const char *fn, int n, Arg *a, RustCallStatus *st) {
    size_t len = 0;
    uint8_t *p = run(fn, n, a, st, &len);
    uint64_t v = 0;
    for (size_t i = 0; p && i < 8 && i < len; i++) v = (v << 8) | p[i];
    free(p);
    return v;
}

static void ret_void(const char *fn, int n, Arg *a, RustCallStatus *st) {
    size_t len = 0;
    free(run(fn, n, a, st, &len));
}

#define EXPORT __attribute__((visibility("default")))

/* ---- buffers ---- */
EXPORT RustBuffer ffi_typex_mls_rustbuffer_alloc(uint64_t size, RustCallStatus *st) {
    (void) st;
    uint8_t *p = alloc_bytes((size_t) size);
    memset(p, 0, size ? (size_t) size : 1);
    return buffer_of(p, (size_t) size);
}
EXPORT void ffi_typex_mls_rustbuffer_free(RustBuffer buf, RustCallStatus *st) { (void) st; free(buf.data); }
EXPORT RustBuffer ffi_typex_mls_rustbuffer_from_bytes(ForeignBytes bytes, RustCallStatus *st) {
    RustBuffer b = ffi_typex_mls_rustbuffer_alloc((uint64_t) bytes.len, st);
    if (bytes.len > 0) memcpy(b.data, bytes.data, (size_t) bytes.len);
    return b;
}
EXPORT RustBuffer ffi_typex_mls_rustbuffer_reserve(RustBuffer buf, uint64_t additional, RustCallStatus *st) {
    (void) st;
    uint64_t cap = buf.len + additional;
    if (cap > buf.capacity) {
        buf.data = (uint8_t *) realloc(buf.data, cap ? (size_t) cap : 1);
        buf.capacity = cap;
    }
    return buf;
}

/* ---- contract version and checksums ---- */
EXPORT uint32_t ffi_typex_mls_uniffi_contract_version(void) { return 26; }

#define CHECKSUM(name, value) EXPORT uint16_t uniffi_typex_mls_checksum_##name(void) { return value; }
CHECKSUM(func_aes256_gcm_decrypt, 48960)
CHECKSUM(func_aes256_gcm_encrypt, 30986)
CHECKSUM(func_amf_commit, 55817)
CHECKSUM(func_amf_forge, 60972)
CHECKSUM(func_amf_frank, 40052)
CHECKSUM(func_amf_judge, 19690)
CHECKSUM(func_amf_keygen, 53034)
CHECKSUM(func_amf_keypair_from_seed, 50904)
CHECKSUM(func_amf_public_of, 8925)
CHECKSUM(func_amf_verify, 49743)
CHECKSUM(func_argon2id_derive, 8477)
CHECKSUM(func_ed25519_public_from_seed, 28830)
CHECKSUM(func_ed25519_sign, 31139)
CHECKSUM(func_ed25519_verify, 28664)
CHECKSUM(func_hkdf_sha256, 36546)
CHECKSUM(func_hkdf_sha256_expand, 28465)
CHECKSUM(func_hmac_sha256, 46611)
CHECKSUM(func_mldsa65_generate_keypair, 13149)
CHECKSUM(func_mldsa65_public_key, 22308)
CHECKSUM(func_mldsa65_sign, 305)
CHECKSUM(func_mldsa65_verify, 19788)
CHECKSUM(func_mlkem1024_decapsulate, 26923)
CHECKSUM(func_mlkem1024_encapsulate, 40064)
CHECKSUM(func_mlkem1024_generate_keypair, 35249)
CHECKSUM(func_mlkem1024_public_key, 38506)
CHECKSUM(func_mlkem1024_validate_public_key, 55416)
CHECKSUM(func_pbkdf2_hmac_sha256, 31069)
CHECKSUM(func_pdf_strip_metadata, 31652)
CHECKSUM(func_quant_address, 49094)
CHECKSUM(func_secp256k1_public_key, 54383)
CHECKSUM(func_secp256k1_sign_hash, 30649)
CHECKSUM(func_secp256k1_verify_hash, 38267)
CHECKSUM(func_sha256, 29551)
CHECKSUM(func_x25519_public_key, 18164)
CHECKSUM(func_x25519_shared_secret, 54164)
CHECKSUM(method_mlsclient_add_members, 33349)
CHECKSUM(method_mlsclient_create_group, 47150)
CHECKSUM(method_mlsclient_encrypt, 3219)
CHECKSUM(method_mlsclient_epoch, 58345)
CHECKSUM(method_mlsclient_export_secret, 41862)
CHECKSUM(method_mlsclient_export_state, 23613)
CHECKSUM(method_mlsclient_generate_key_package, 12452)
CHECKSUM(method_mlsclient_members, 18936)
CHECKSUM(method_mlsclient_process_incoming, 45589)
CHECKSUM(method_mlsclient_process_welcome, 29971)
CHECKSUM(method_mlsclient_remove_members, 5285)
CHECKSUM(method_mlsclient_signature_public_key, 3499)
CHECKSUM(method_mlsclient_update_keys, 31031)
CHECKSUM(constructor_mlsclient_from_state, 37670)
CHECKSUM(constructor_mlsclient_new, 44722)

/* ---- functions: name, C parameters, argument list ---- */
#define F0_BUF(name) \
    EXPORT RustBuffer uniffi_typex_mls_fn_func_##name(RustCallStatus *st) { \
        return ret_buf("func_" #name, 0, NULL, st); }
#define F1_BUF(name) \
    EXPORT RustBuffer uniffi_typex_mls_fn_func_##name(RustBuffer a0, RustCallStatus *st) { \
        Arg a[] = { A_BUF(a0) }; RustBuffer r = ret_buf("func_" #name, 1, a, st); \
        RustBuffer b[] = { a0 }; free_bufs(1, b); return r; }
#define F2_BUF(name) \
    EXPORT RustBuffer uniffi_typex_mls_fn_func_##name(RustBuffer a0, RustBuffer a1, RustCallStatus *st) { \
        Arg a[] = { A_BUF(a0), A_BUF(a1) }; RustBuffer r = ret_buf("func_" #name, 2, a, st); \
        RustBuffer b[] = { a0, a1 }; free_bufs(2, b); return r; }
#define F4_BUF(name) \
    EXPORT RustBuffer uniffi_typex_mls_fn_func_##name(RustBuffer a0, RustBuffer a1, RustBuffer a2, RustBuffer a3, RustCallStatus *st) { \
        Arg a[] = { A_BUF(a0), A_BUF(a1), A_BUF(a2), A_BUF(a3) }; RustBuffer r = ret_buf("func_" #name, 4, a, st); \
        RustBuffer b[] = { a0, a1, a2, a3 }; free_bufs(4, b); return r; }
#define F1_I8(name) \
    EXPORT int8_t uniffi_typex_mls_fn_func_##name(RustBuffer a0, RustCallStatus *st) { \
        Arg a[] = { A_BUF(a0) }; int8_t r = ret_i8("func_" #name, 1, a, st); \
        RustBuffer b[] = { a0 }; free_bufs(1, b); return r; }
#define F3_I8(name) \
    EXPORT int8_t uniffi_typex_mls_fn_func_##name(RustBuffer a0, RustBuffer a1, RustBuffer a2, RustCallStatus *st) { \
        Arg a[] = { A_BUF(a0), A_BUF(a1), A_BUF(a2) }; int8_t r = ret_i8("func_" #name, 3, a, st); \
        RustBuffer b[] = { a0, a1, a2 }; free_bufs(3, b); return r; }
#define F5_I8(name) \
    EXPORT int8_t uniffi_typex_mls_fn_func_##name(RustBuffer a0, RustBuffer a1, RustBuffer a2, RustBuffer a3, RustBuffer a4, RustCallStatus *st) { \
        Arg a[] = { A_BUF(a0), A_BUF(a1), A_BUF(a2), A_BUF(a3), A_BUF(a4) }; int8_t r = ret_i8("func_" #name, 5, a, st); \
        RustBuffer b[] = { a0, a1, a2, a3, a4 }; free_bufs(5, b); return r; }

F4_BUF(aes256_gcm_decrypt)
F4_BUF(aes256_gcm_encrypt)
F2_BUF(amf_commit)
F4_BUF(amf_forge)
F4_BUF(amf_frank)
F5_I8(amf_judge)
F0_BUF(amf_keygen)
F1_BUF(amf_keypair_from_seed)
F1_BUF(amf_public_of)
F5_I8(amf_verify)
F1_BUF(ed25519_public_from_seed)
F2_BUF(ed25519_sign)
F3_I8(ed25519_verify)
F2_BUF(hmac_sha256)
F0_BUF(mldsa65_generate_keypair)
F1_BUF(mldsa65_public_key)
F2_BUF(mldsa65_sign)
F3_I8(mldsa65_verify)
F2_BUF(mlkem1024_decapsulate)
F1_BUF(mlkem1024_encapsulate)
F0_BUF(mlkem1024_generate_keypair)
F1_BUF(mlkem1024_public_key)
F1_I8(mlkem1024_validate_public_key)
F1_BUF(pdf_strip_metadata)
F2_BUF(quant_address)
F1_BUF(secp256k1_public_key)
F2_BUF(secp256k1_sign_hash)
F3_I8(secp256k1_verify_hash)
F1_BUF(sha256)
F1_BUF(x25519_public_key)
F2_BUF(x25519_shared_secret)

EXPORT RustBuffer uniffi_typex_mls_fn_func_argon2id_derive(RustBuffer a0, RustBuffer a1, int32_t len, RustCallStatus *st) {
    Arg a[] = { A_BUF(a0), A_BUF(a1), A_I32(len) };
    RustBuffer r = ret_buf("func_argon2id_derive", 3, a, st);
    RustBuffer b[] = { a0, a1 }; free_bufs(2, b); return r;
}
EXPORT RustBuffer uniffi_typex_mls_fn_func_hkdf_sha256(RustBuffer a0, RustBuffer a1, RustBuffer a2, int32_t len, RustCallStatus *st) {
    Arg a[] = { A_BUF(a0), A_BUF(a1), A_BUF(a2), A_I32(len) };
    RustBuffer r = ret_buf("func_hkdf_sha256", 4, a, st);
    RustBuffer b[] = { a0, a1, a2 }; free_bufs(3, b); return r;
}
EXPORT RustBuffer uniffi_typex_mls_fn_func_hkdf_sha256_expand(RustBuffer a0, RustBuffer a1, int32_t len, RustCallStatus *st) {
    Arg a[] = { A_BUF(a0), A_BUF(a1), A_I32(len) };
    RustBuffer r = ret_buf("func_hkdf_sha256_expand", 3, a, st);
    RustBuffer b[] = { a0, a1 }; free_bufs(2, b); return r;
}
EXPORT RustBuffer uniffi_typex_mls_fn_func_pbkdf2_hmac_sha256(RustBuffer a0, RustBuffer a1, int32_t iterations, int32_t len, RustCallStatus *st) {
    Arg a[] = { A_BUF(a0), A_BUF(a1), A_I32(iterations), A_I32(len) };
    RustBuffer r = ret_buf("func_pbkdf2_hmac_sha256", 4, a, st);
    RustBuffer b[] = { a0, a1 }; free_bufs(2, b); return r;
}

/* ---- MlsClient object ---- */
EXPORT void *uniffi_typex_mls_fn_clone_mlsclient(void *ptr, RustCallStatus *st) {
    Arg a[] = { A_PTR(ptr) };
    return (void *) (uintptr_t) ret_u64("clone_mlsclient", 1, a, st);
}
EXPORT void uniffi_typex_mls_fn_free_mlsclient(void *ptr, RustCallStatus *st) {
    Arg a[] = { A_PTR(ptr) };
    ret_void("free_mlsclient", 1, a, st);
}
EXPORT void *uniffi_typex_mls_fn_constructor_mlsclient_new(RustBuffer a0, RustCallStatus *st) {
    Arg a[] = { A_BUF(a0) };
    void *r = (void *) (uintptr_t) ret_u64("constructor_mlsclient_new", 1, a, st);
    free(a0.data); return r;
}
EXPORT void *uniffi_typex_mls_fn_constructor_mlsclient_from_state(RustBuffer a0, RustCallStatus *st) {
    Arg a[] = { A_BUF(a0) };
    void *r = (void *) (uintptr_t) ret_u64("constructor_mlsclient_from_state", 1, a, st);
    free(a0.data); return r;
}

#define M0_BUF(name) \
    EXPORT RustBuffer uniffi_typex_mls_fn_method_mlsclient_##name(void *ptr, RustCallStatus *st) { \
        Arg a[] = { A_PTR(ptr) }; return ret_buf("method_mlsclient_" #name, 1, a, st); }
#define M1_BUF(name) \
    EXPORT RustBuffer uniffi_typex_mls_fn_method_mlsclient_##name(void *ptr, RustBuffer a0, RustCallStatus *st) { \
        Arg a[] = { A_PTR(ptr), A_BUF(a0) }; RustBuffer r = ret_buf("method_mlsclient_" #name, 2, a, st); \
        free(a0.data); return r; }
#define M2_BUF(name) \
    EXPORT RustBuffer uniffi_typex_mls_fn_method_mlsclient_##name(void *ptr, RustBuffer a0, RustBuffer a1, RustCallStatus *st) { \
        Arg a[] = { A_PTR(ptr), A_BUF(a0), A_BUF(a1) }; RustBuffer r = ret_buf("method_mlsclient_" #name, 3, a, st); \
        RustBuffer b[] = { a0, a1 }; free_bufs(2, b); return r; }

M2_BUF(add_members)
M2_BUF(encrypt)
M0_BUF(export_state)
M0_BUF(generate_key_package)
M1_BUF(members)
M2_BUF(process_incoming)
M1_BUF(process_welcome)
M2_BUF(remove_members)
M0_BUF(signature_public_key)
M1_BUF(update_keys)

EXPORT void uniffi_typex_mls_fn_method_mlsclient_create_group(void *ptr, RustBuffer a0, RustCallStatus *st) {
    Arg a[] = { A_PTR(ptr), A_BUF(a0) };
    ret_void("method_mlsclient_create_group", 2, a, st);
    free(a0.data);
}
EXPORT uint64_t uniffi_typex_mls_fn_method_mlsclient_epoch(void *ptr, RustBuffer a0, RustCallStatus *st) {
    Arg a[] = { A_PTR(ptr), A_BUF(a0) };
    uint64_t r = ret_u64("method_mlsclient_epoch", 2, a, st);
    free(a0.data); return r;
}
EXPORT RustBuffer uniffi_typex_mls_fn_method_mlsclient_export_secret(void *ptr, RustBuffer a0, RustBuffer a1, int32_t len, RustCallStatus *st) {
    Arg a[] = { A_PTR(ptr), A_BUF(a0), A_BUF(a1), A_I32(len) };
    RustBuffer r = ret_buf("method_mlsclient_export_secret", 4, a, st);
    RustBuffer b[] = { a0, a1 }; free_bufs(2, b); return r;
}

/* ---- async futures: declared by the bindings, never created by this library ---- */
#define FUTURE(suffix, type) \
    EXPORT void ffi_typex_mls_rust_future_poll_##suffix(uint64_t h, ContinuationCallback cb, uint64_t data) { (void) h; if (cb) cb(data, 0); } \
    EXPORT void ffi_typex_mls_rust_future_cancel_##suffix(uint64_t h) { (void) h; } \
    EXPORT void ffi_typex_mls_rust_future_free_##suffix(uint64_t h) { (void) h; } \
    EXPORT type ffi_typex_mls_rust_future_complete_##suffix(uint64_t h, RustCallStatus *st) { \
        type r; (void) h; memset(&r, 0, sizeof r); set_panic(st, "no such future"); return r; }
#define FUTURE_VOID(suffix) \
    EXPORT void ffi_typex_mls_rust_future_poll_##suffix(uint64_t h, ContinuationCallback cb, uint64_t data) { (void) h; if (cb) cb(data, 0); } \
    EXPORT void ffi_typex_mls_rust_future_cancel_##suffix(uint64_t h) { (void) h; } \
    EXPORT void ffi_typex_mls_rust_future_free_##suffix(uint64_t h) { (void) h; } \
    EXPORT void ffi_typex_mls_rust_future_complete_##suffix(uint64_t h, RustCallStatus *st) { (void) h; set_panic(st, "no such future"); }

FUTURE(f32, float)
FUTURE(f64, double)
FUTURE(i16, int16_t)
FUTURE(i32, int32_t)
FUTURE(i64, int64_t)
FUTURE(i8, int8_t)
FUTURE(pointer, void *)
FUTURE(rust_buffer, RustBuffer)
FUTURE(u16, uint16_t)
FUTURE(u32, uint32_t)
FUTURE(u64, uint64_t)
FUTURE(u8, uint8_t)
FUTURE_VOID(void)
