/*
 * STAND-IN for the maker's native library "typex_mls" (a Rust core that can't be had).
 * stubs/native/typex_mls.c exports the symbols the bindings in uniffi/typex_mls load through JNA and
 * hands each call here as byte arrays ([call]). The primitives are real (BouncyCastle). MLS groups,
 * AMF franking, quantAddress and pdfStripMetadata are plain stand-ins that do the work the app's
 * callers rely on between two clients of this app, not the real protocols:
 * - MLS: one random secret per group epoch; a commit carries the next secret sealed (X25519 + HKDF +
 *   AES-GCM) to each remaining member's leaf key, a welcome seals the group state to the key package;
 *   application messages are AES-GCM under a key derived from the epoch secret.
 * - AMF: commitment = HMAC-SHA256(frankKey, msg); franking = Ed25519 signature over the three keys
 *   and the message (a forgery is marked and fails the judge).
 * - quantAddress: "q" + hex of the first 20 bytes of SHA-256 over both keys.
 * - pdfStripMetadata: Info-dictionary strings and XMP packets are blanked in place (same length).
 * Holds no android.* so JNI's FindClass can load it through JNA's class loader under Robolectric.
 */
package stubs.typex_mls;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.kems.MLKEMExtractor;
import org.bouncycastle.crypto.kems.MLKEMGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.MLDSAParameters;
import org.bouncycastle.crypto.params.MLDSAPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLDSAPublicKeyParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.crypto.signers.MLDSASigner;
import org.bouncycastle.math.ec.ECPoint;

public final class TypexMlsStandIn {
    private static final SecureRandom RNG = new SecureRandom();
    private static final Map<Long, Client> HANDLES = new HashMap<>();
    private static long nextHandle = 1;

    // error enum tags as the bindings' converters read them
    private static final int MLS_GENERIC = 1, PRIM_AEAD = 1, PRIM_KEY = 2, PDF_PARSE = 1, PDF_ENCRYPTED = 2, AMF_GENERIC = 1;

    /** A typed error: the bindings lift [tag][string] into the function's exception type. */
    private static final class Failure extends Exception {
        final int tag; final String text;
        Failure(int tag, String text) { super(text); this.tag = tag; this.text = text; }
    }

    private TypexMlsStandIn() {}

    /**
     * One entry for every exported symbol: [fn] is the symbol less "uniffi_typex_mls_fn_", [a] its
     * arguments (buffer contents; integers and handles big-endian). Returns [status code] + payload:
     * 0 and the result, 1 and the error buffer, 2 and a panic message.
     */
    public static synchronized byte[] call(String fn, byte[][] a) {
        try {
            return cat(new byte[] {0}, dispatch(fn, a));
        } catch (Failure f) {
            Out o = new Out().i32(f.tag);
            if (f.text != null) o.str(f.text);
            return cat(new byte[] {1}, o.done());
        } catch (Throwable t) {
            return cat(new byte[] {2}, utf8(String.valueOf(t)));
        }
    }

    private static byte[] dispatch(String fn, byte[][] a) throws Exception {
        switch (fn) {
            case "clone_mlsclient": return handle(register(client(a[0])));
            case "free_mlsclient": HANDLES.remove(h(a[0])); return new byte[0];
            case "constructor_mlsclient_new": return handle(register(new Client(bytes(a[0]))));
            case "constructor_mlsclient_from_state": return handle(register(Client.load(bytes(a[0]))));
            case "func_sha256": return bytesOut(sha256(bytes(a[0])));
            case "func_hmac_sha256": return bytesOut(hmac(bytes(a[0]), bytes(a[1])));
            case "func_hkdf_sha256": return bytesOut(hkdf(bytes(a[0]), bytes(a[1]), bytes(a[2]), u32(a[3])));
            case "func_hkdf_sha256_expand": return bytesOut(hkdfExpand(bytes(a[0]), bytes(a[1]), u32(a[2])));
            case "func_pbkdf2_hmac_sha256": return bytesOut(pbkdf2(str(a[0]), bytes(a[1]), u32(a[2]), u32(a[3])));
            case "func_argon2id_derive": return bytesOut(argon2id(str(a[0]), bytes(a[1]), u32(a[2])));
            // the bindings pass key, iv, plaintext/ciphertext, aad
            case "func_aes256_gcm_encrypt": return bytesOut(gcm(true, bytes(a[0]), bytes(a[1]), bytes(a[2]), bytes(a[3])));
            case "func_aes256_gcm_decrypt": return bytesOut(gcm(false, bytes(a[0]), bytes(a[1]), bytes(a[2]), bytes(a[3])));
            case "func_ed25519_public_from_seed": return bytesOut(edPublic(key32(bytes(a[0]))));
            case "func_ed25519_sign": return bytesOut(edSign(key32(bytes(a[1])), bytes(a[0])));
            case "func_ed25519_verify": return bool(edVerify(bytes(a[0]), bytes(a[1]), bytes(a[2])));
            case "func_x25519_public_key": return bytesOut(xPublic(key32(bytes(a[0]))));
            case "func_x25519_shared_secret": return bytesOut(xShared(key32(bytes(a[0])), key32(bytes(a[1]))));
            case "func_secp256k1_public_key": return bytesOut(secpPublic(bytes(a[0])));
            case "func_secp256k1_sign_hash": return bytesOut(secpSign(bytes(a[0]), bytes(a[1])));
            case "func_secp256k1_verify_hash": return bool(secpVerify(bytes(a[0]), bytes(a[1]), bytes(a[2])));
            case "func_mlkem1024_generate_keypair": {
                byte[] seed = random(64);
                return new Out().bytes(kemPrivate(seed).getPublicKey()).bytes(seed).done();
            }
            case "func_mlkem1024_public_key": return bytesOut(kemPrivate(bytes(a[0])).getPublicKey());
            case "func_mlkem1024_validate_public_key": return bool(kemValid(bytes(a[0])));
            case "func_mlkem1024_encapsulate": {
                byte[] pk = bytes(a[0]);
                if (!kemValid(pk)) throw new Failure(PRIM_KEY, "bad ML-KEM-1024 public key");
                SecretWithEncapsulation s = new MLKEMGenerator(RNG).generateEncapsulated(
                        new MLKEMPublicKeyParameters(MLKEMParameters.ml_kem_1024, pk));
                return new Out().bytes(s.getEncapsulation()).bytes(s.getSecret()).done();
            }
            case "func_mlkem1024_decapsulate":
                return bytesOut(new MLKEMExtractor(kemPrivate(bytes(a[1]))).extractSecret(bytes(a[0])));
            case "func_mldsa65_generate_keypair": {
                byte[] seed = random(32);
                return new Out().bytes(dsaPrivate(seed).getPublicKey()).bytes(seed).done();
            }
            case "func_mldsa65_public_key": return bytesOut(dsaPrivate(bytes(a[0])).getPublicKey());
            case "func_mldsa65_sign": {
                MLDSASigner s = new MLDSASigner();
                s.init(true, dsaPrivate(bytes(a[1])));
                byte[] m = bytes(a[0]);
                s.update(m, 0, m.length);
                return bytesOut(s.generateSignature());
            }
            case "func_mldsa65_verify": {
                byte[] m = bytes(a[0]), sig = bytes(a[1]), pk = bytes(a[2]);
                if (pk.length != 1952) return bool(false);
                MLDSASigner s = new MLDSASigner();
                s.init(false, new MLDSAPublicKeyParameters(MLDSAParameters.ml_dsa_65, pk));
                s.update(m, 0, m.length);
                return bool(s.verifySignature(sig));
            }
            case "func_amf_keygen": return amfPair(random(32));
            case "func_amf_keypair_from_seed": return amfPair(sha256(cat(utf8("typex-amf-seed"), bytes(a[0]))));
            case "func_amf_public_of": return bytesOut(edPublic(amfKey(bytes(a[0]))));
            case "func_amf_commit": return bytesOut(hmac(bytes(a[0]), bytes(a[1])));
            case "func_amf_frank": {   // skS, pkR, pkJ, msg
                byte[] sk = amfKey(bytes(a[0]));
                return bytesOut(cat(new byte[] {0}, edSign(sk, amfContext(edPublic(sk), bytes(a[1]), bytes(a[2]), bytes(a[3])))));
            }
            case "func_amf_forge": {   // pkS, skR, pkJ, msg: the receiver's own signature, marked
                byte[] sk = amfKey(bytes(a[1]));
                return bytesOut(cat(new byte[] {1}, edSign(sk, amfContext(bytes(a[0]), edPublic(sk), bytes(a[2]), bytes(a[3])))));
            }
            case "func_amf_verify": {  // pkS, pkR, pkJ, msg, sig
                byte[] sig = bytes(a[4]);
                byte[] ctx = amfContext(bytes(a[0]), bytes(a[1]), bytes(a[2]), bytes(a[3]));
                if (sig.length != 65) return bool(false);
                byte[] signer = sig[0] == 0 ? bytes(a[0]) : bytes(a[1]);
                return bool(sig[0] <= 1 && edVerify(signer, ctx, Arrays.copyOfRange(sig, 1, 65)));
            }
            case "func_amf_judge": {   // pkS, pkR, skJ, msg, sig: only the sender's own franking counts
                byte[] sig = bytes(a[4]);
                byte[] ctx = amfContext(bytes(a[0]), bytes(a[1]), edPublic(amfKey(bytes(a[2]))), bytes(a[3]));
                return bool(sig.length == 65 && sig[0] == 0 && edVerify(bytes(a[0]), ctx, Arrays.copyOfRange(sig, 1, 65)));
            }
            case "func_quant_address": {
                String classical = str(a[0]).trim(), pq = str(a[1]).trim();
                if (classical.isEmpty() || pq.isEmpty()) throw new Failure(MLS_GENERIC, "empty key");
                byte[] d = sha256(utf8("typex-quant-v1\n" + classical + "\n" + pq));
                return utf8("q" + hex(Arrays.copyOf(d, 20)));
            }
            case "func_pdf_strip_metadata": return bytesOut(pdfStrip(bytes(a[0])));
            default:
                if (fn.startsWith("method_mlsclient_")) return method(fn.substring(17), a);
                throw new IllegalStateException("no stand-in for " + fn);
        }
    }

    // ---------------------------------------------------------------- MLS stand-in

    private static byte[] method(String m, byte[][] a) throws Exception {
        long handle = h(a[0]);
        Client c = client(a[0]);
        HANDLES.remove(handle); // each method call gets a clone of the handle, released here
        switch (m) {
            case "generate_key_package": return bytesOut(c.keyPackage());
            case "export_state": return bytesOut(c.save());
            // The signature seed is only ever turned into a public key here. In this stub no key
            // package, commit or application message is signed with it, whereas MLS signs every
            // one of these with the member's signature key.
            case "signature_public_key": return bytesOut(edPublic(c.sigSeed));
            case "create_group": c.createGroup(bytes(a[1])); return new byte[0];
            case "process_welcome": return bytesOut(c.processWelcome(bytes(a[1])));
            case "add_members": return c.addMembers(bytes(a[1]), seqBytes(a[2]));
            case "remove_members": return bytesOut(c.removeMembers(bytes(a[1]), seqU32(a[2])));
            case "update_keys": return bytesOut(c.updateKeys(bytes(a[1])));
            case "encrypt": return bytesOut(c.encrypt(bytes(a[1]), bytes(a[2])));
            case "process_incoming": return c.processIncoming(bytes(a[1]), bytes(a[2]));
            case "epoch": return ByteBuffer.allocate(8).putLong(c.group(bytes(a[1])).epoch).array();
            case "members": {
                List<Member> ms = c.group(bytes(a[1])).members;
                Out o = new Out().i32(ms.size());
                for (Member mb : ms) o.i32(mb.leaf).bytes(mb.identity);
                return o.done();
            }
            case "export_secret": {
                Group g = c.group(bytes(a[1]));
                // The exporter here is HKDF over the epoch secret, with "exporter:" plus the label
                // as info and no context input, not the MLS exporter, which also takes a context.
                // Two members in the same epoch still get the same bytes for the same label and
                // length.
                return bytesOut(hkdf(g.secret, new byte[0], utf8("exporter:" + str(a[2])), u32(a[3])));
            }
            default: throw new IllegalStateException("no stand-in for mlsclient." + m);
        }
    }

    private static final class Member {
        final int leaf; final byte[] identity; byte[] leafPub;
        Member(int leaf, byte[] identity, byte[] leafPub) { this.leaf = leaf; this.identity = identity; this.leafPub = leafPub; }
    }

    private static final class Group {
        byte[] gid; long epoch; byte[] secret; int myLeaf; byte[] leafPriv; int nextLeaf;
        List<Member> members = new ArrayList<>();

        Member member(int leaf) {
            for (Member m : members) if (m.leaf == leaf) return m;
            return null;
        }

        void write(Out o) {
            o.bytes(gid).i64(epoch).bytes(secret).i32(myLeaf).bytes(leafPriv).i32(nextLeaf);
            writeMembers(o, members);
        }

        static Group read(DataInputStream in) throws IOException {
            Group g = new Group();
            g.gid = readBytes(in); g.epoch = in.readLong(); g.secret = readBytes(in);
            g.myLeaf = in.readInt(); g.leafPriv = readBytes(in); g.nextLeaf = in.readInt();
            g.members = readMembers(in);
            return g;
        }
    }

    private static void writeMembers(Out o, List<Member> ms) {
        o.i32(ms.size());
        for (Member m : ms) o.i32(m.leaf).bytes(m.identity).bytes(m.leafPub);
    }

    private static List<Member> readMembers(DataInputStream in) throws IOException {
        int n = in.readInt();
        List<Member> ms = new ArrayList<>();
        for (int i = 0; i < n; i++) ms.add(new Member(in.readInt(), readBytes(in), readBytes(in)));
        return ms;
    }

    private static final class Client {
        byte[] identity; byte[] sigSeed;
        final Map<String, byte[]> pendingKeys = new LinkedHashMap<>(); // key package public (hex) -> private
        final Map<String, Group> groups = new LinkedHashMap<>();

        Client(byte[] identity) { this.identity = identity; this.sigSeed = random(32); }

        Group group(byte[] gid) throws Failure {
            Group g = groups.get(hex(gid));
            if (g == null) throw new Failure(MLS_GENERIC, "unknown group");
            return g;
        }

        byte[] keyPackage() {
            byte[] priv = random(32);
            byte[] pub = xPublic(priv);
            pendingKeys.put(hex(pub), priv);
            // A key package here is only [identity][X25519 public key], with no signature or
            // credential, where an MLS key package is signed by its owner. addMembers checks
            // nothing of it but that the key is 32 bytes.
            return new Out().bytes(identity).bytes(pub).done();
        }

        void createGroup(byte[] gid) throws Failure {
            if (groups.containsKey(hex(gid))) throw new Failure(MLS_GENERIC, "group exists");
            Group g = new Group();
            g.gid = gid; g.epoch = 0; g.secret = random(32); g.myLeaf = 0; g.leafPriv = random(32); g.nextLeaf = 1;
            g.members.add(new Member(0, identity, xPublic(g.leafPriv)));
            groups.put(hex(gid), g);
        }

        byte[] addMembers(byte[] gid, List<byte[]> keyPackages) throws Exception {
            Group g = group(gid);
            List<Member> next = new ArrayList<>(g.members);
            List<Member> added = new ArrayList<>();
            for (byte[] kp : keyPackages) {
                DataInputStream in = input(kp);
                Member m = new Member(g.nextLeaf++, readBytes(in), readBytes(in));
                if (m.leafPub.length != 32) throw new Failure(MLS_GENERIC, "bad key package");
                next.add(m);
                added.add(m);
            }
            byte[] commit = commit(g, next, added, null);
            Out w = new Out().i32(added.size());
            for (Member m : added) {
                // The welcome gives each joiner the current epoch secret and member list, sealed
                // to its key package key. MLS instead gives a joiner secret and the group's tree.
                // processWelcome then uses the key package's private key as the joiner's leaf key.
                Out info = new Out().bytes(g.gid).i64(g.epoch).bytes(g.secret).i32(m.leaf).i32(g.nextLeaf);
                writeMembers(info, g.members);
                w.bytes(m.leafPub).bytes(seal(m.leafPub, info.done()));
            }
            return new Out().bytes(commit).bytes(w.done()).done();
        }

        byte[] removeMembers(byte[] gid, List<Integer> leaves) throws Exception {
            Group g = group(gid);
            List<Member> next = new ArrayList<>();
            for (Member m : g.members) if (!leaves.contains(m.leaf)) next.add(m);
            if (leaves.contains(g.myLeaf)) throw new Failure(MLS_GENERIC, "cannot remove self");
            return commit(g, next, new ArrayList<>(), null);
        }

        byte[] updateKeys(byte[] gid) throws Exception {
            Group g = group(gid);
            byte[] priv = random(32);
            List<Member> next = new ArrayList<>();
            for (Member m : g.members) next.add(m.leaf == g.myLeaf ? new Member(m.leaf, m.identity, xPublic(priv)) : m);
            byte[] commit = commit(g, next, new ArrayList<>(), priv);
            return commit;
        }

        /** Seals the next epoch's secret to every remaining member; sealed as a whole under the old epoch. */
        private byte[] commit(Group g, List<Member> next, List<Member> joining, byte[] newLeafPriv) throws Exception {
            byte[] secret = random(32);
            Out body = new Out().i32(g.nextLeaf);
            writeMembers(body, next);
            List<Member> targets = new ArrayList<>();
            for (Member m : next) if (m.leaf != g.myLeaf && !joining.contains(m)) targets.add(m);
            body.i32(targets.size());
            for (Member m : targets) body.i32(m.leaf).bytes(seal(m.leafPub, secret));
            // The commit is protected only by AES-GCM under the old epoch's commit key, so any
            // current member could have produced it, whereas MLS also signs a commit with its
            // sender's key.
            byte[] msg = frame(2, g, body.done());
            g.epoch++; g.secret = secret; g.members = next;
            if (newLeafPriv != null) g.leafPriv = newLeafPriv;
            return msg;
        }

        byte[] processWelcome(byte[] welcome) throws Exception {
            DataInputStream in = input(welcome);
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String pub = hex(readBytes(in));
                byte[] sealed = readBytes(in);
                byte[] priv = pendingKeys.get(pub);
                if (priv == null) continue;
                DataInputStream info = input(open(priv, sealed));
                Group g = new Group();
                g.gid = readBytes(info); g.epoch = info.readLong(); g.secret = readBytes(info);
                g.myLeaf = info.readInt(); g.nextLeaf = info.readInt(); g.members = readMembers(info);
                g.leafPriv = priv;
                pendingKeys.remove(pub);
                groups.put(hex(g.gid), g);
                return g.gid;
            }
            throw new Failure(MLS_GENERIC, "welcome is not for this client");
        }

        byte[] encrypt(byte[] gid, byte[] plaintext) throws Exception {
            Group g = group(gid);
            return frame(1, g, new Out().bytes(identity).bytes(plaintext).done());
        }

        byte[] processIncoming(byte[] gid, byte[] message) throws Exception {
            Group g = group(gid);
            DataInputStream in = input(message);
            int type = in.readByte();
            long epoch = in.readLong();
            if ((type != 1 && type != 2) || epoch != g.epoch) return new Out().i32(5).done(); // Ignored
            byte[] body;
            try {
                body = unframe(g, message);
            } catch (Exception e) {
                if (type == 2) return new Out().i32(3).done(); // CommitRejected
                throw new Failure(MLS_GENERIC, "message does not decrypt");
            }
            DataInputStream b = input(body);
            if (type == 1) {
                byte[] sender = readBytes(b);
                return new Out().i32(1).bytes(readBytes(b)).bytes(sender).done(); // Application(plaintext, sender)
            }
            int nextLeaf = b.readInt();
            List<Member> next = readMembers(b);
            int n = b.readInt();
            byte[] secret = null;
            for (int i = 0; i < n; i++) {
                int leaf = b.readInt();
                byte[] sealed = readBytes(b);
                if (leaf == g.myLeaf) secret = open(g.leafPriv, sealed);
            }
            boolean stillMember = false;
            for (Member m : next) if (m.leaf == g.myLeaf) stillMember = true;
            if (!stillMember) {
                groups.remove(hex(gid));
            } else {
                if (secret == null) return new Out().i32(3).done();
                g.epoch++; g.secret = secret; g.members = next; g.nextLeaf = nextLeaf;
            }
            return new Out().i32(2).done(); // CommitApplied
        }

        private static byte[] frame(int type, Group g, byte[] body) throws Exception {
            byte[] nonce = random(12);
            byte[] header = new Out().i8(type).i64(g.epoch).done();
            byte[] ct = gcm(true, epochKey(g, type), nonce, body, cat(header, g.gid));
            return cat(header, cat(nonce, ct));
        }

        private static byte[] unframe(Group g, byte[] message) throws Exception {
            byte[] header = Arrays.copyOf(message, 9);
            byte[] nonce = Arrays.copyOfRange(message, 9, 21);
            return gcm(false, epochKey(g, message[0]), nonce, Arrays.copyOfRange(message, 21, message.length), cat(header, g.gid));
        }

        private static byte[] epochKey(Group g, int type) {
            // One key per epoch and message type serves every sender and every message, with a
            // random nonce each time. MLS instead derives per-sender keys and nonces from a secret
            // tree with a generation counter.
            return hkdf(g.secret, g.gid, utf8(type == 1 ? "typex-standin-app" : "typex-standin-commit"), 32);
        }

        byte[] save() {
            Out o = new Out().bytes(identity).bytes(sigSeed).i32(pendingKeys.size());
            for (Map.Entry<String, byte[]> e : pendingKeys.entrySet()) o.bytes(unhex(e.getKey())).bytes(e.getValue());
            o.i32(groups.size());
            for (Group g : groups.values()) g.write(o);
            return o.done();
        }

        static Client load(byte[] state) throws Failure {
            try {
                DataInputStream in = input(state);
                Client c = new Client(readBytes(in));
                c.sigSeed = readBytes(in);
                int n = in.readInt();
                for (int i = 0; i < n; i++) c.pendingKeys.put(hex(readBytes(in)), readBytes(in));
                n = in.readInt();
                for (int i = 0; i < n; i++) { Group g = Group.read(in); c.groups.put(hex(g.gid), g); }
                return c;
            } catch (IOException | RuntimeException e) {
                throw new Failure(MLS_GENERIC, "unreadable state");
            }
        }
    }

    private static long register(Client c) {
        long h = nextHandle++;
        HANDLES.put(h, c);
        return h;
    }

    private static Client client(byte[] handle) {
        Client c = HANDLES.get(h(handle));
        if (c == null) throw new IllegalStateException("stale MlsClient handle");
        return c;
    }

    /** Hybrid seal to an X25519 public key: ephemeral key, HKDF, AES-256-GCM. */
    private static byte[] seal(byte[] pub, byte[] plaintext) throws Exception {
        byte[] eph = random(32);
        byte[] ephPub = xPublic(eph);
        byte[] key = hkdf(xShared(eph, pub), cat(ephPub, pub), utf8("typex-standin-seal"), 32);
        return cat(ephPub, gcm(true, key, new byte[12], plaintext, new byte[0]));
    }

    private static byte[] open(byte[] priv, byte[] sealed) throws Exception {
        byte[] ephPub = Arrays.copyOf(sealed, 32);
        byte[] key = hkdf(xShared(priv, ephPub), cat(ephPub, xPublic(priv)), utf8("typex-standin-seal"), 32);
        return gcm(false, key, new byte[12], Arrays.copyOfRange(sealed, 32, sealed.length), new byte[0]);
    }

    // ---------------------------------------------------------------- primitives

    static byte[] sha256(byte[] d) {
        try { return MessageDigest.getInstance("SHA-256").digest(d); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }

    static byte[] hmac(byte[] key, byte[] data) {
        HMac m = new HMac(new SHA256Digest());
        m.init(new KeyParameter(key));
        m.update(data, 0, data.length);
        byte[] out = new byte[32];
        m.doFinal(out, 0);
        return out;
    }

    static byte[] hkdf(byte[] ikm, byte[] salt, byte[] info, int len) {
        HKDFBytesGenerator g = new HKDFBytesGenerator(new SHA256Digest());
        g.init(new HKDFParameters(ikm, salt.length == 0 ? null : salt, info));
        byte[] out = new byte[len];
        g.generateBytes(out, 0, len);
        return out;
    }

    static byte[] hkdfExpand(byte[] prk, byte[] info, int len) {
        HKDFBytesGenerator g = new HKDFBytesGenerator(new SHA256Digest());
        g.init(HKDFParameters.skipExtractParameters(prk, info));
        byte[] out = new byte[len];
        g.generateBytes(out, 0, len);
        return out;
    }

    static byte[] pbkdf2(String password, byte[] salt, int iterations, int len) throws Failure {
        if (iterations < 1 || len < 1) throw new Failure(PRIM_KEY, "bad PBKDF2 parameters");
        PKCS5S2ParametersGenerator g = new PKCS5S2ParametersGenerator(new SHA256Digest());
        g.init(utf8(password), salt, iterations);
        return ((KeyParameter) g.generateDerivedMacParameters(len * 8)).getKey();
    }

    static byte[] argon2id(String password, byte[] salt, int len) throws Failure {
        if (salt.length < 8 || len < 4) throw new Failure(PRIM_KEY, "bad Argon2id parameters");
        Argon2BytesGenerator g = new Argon2BytesGenerator();
        g.init(new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id).withVersion(Argon2Parameters.ARGON2_VERSION_13)
                .withSalt(salt).withIterations(2).withMemoryAsKB(19456).withParallelism(1).build());
        byte[] out = new byte[len];
        g.generateBytes(utf8(password), out);
        return out;
    }

    static byte[] gcm(boolean encrypt, byte[] key, byte[] nonce, byte[] input, byte[] aad) throws Failure {
        if (key.length != 32) throw new Failure(PRIM_KEY, "AES-256 key must be 32 bytes");
        if (nonce.length != 12) throw new Failure(PRIM_AEAD, "nonce must be 12 bytes");
        try {
            GCMBlockCipher c = (GCMBlockCipher) GCMBlockCipher.newInstance(AESEngine.newInstance());
            c.init(encrypt, new AEADParameters(new KeyParameter(key), 128, nonce, aad));
            byte[] out = new byte[c.getOutputSize(input.length)];
            int n = c.processBytes(input, 0, input.length, out, 0);
            n += c.doFinal(out, n);
            return Arrays.copyOf(out, n);
        } catch (Exception e) {
            throw new Failure(PRIM_AEAD, "AES-GCM " + (encrypt ? "encryption" : "authentication") + " failed");
        }
    }

    static byte[] key32(byte[] k) throws Failure {
        if (k.length != 32) throw new Failure(PRIM_KEY, "key must be 32 bytes");
        return k;
    }

    static byte[] edPublic(byte[] seed) { return new Ed25519PrivateKeyParameters(seed, 0).generatePublicKey().getEncoded(); }

    static byte[] edSign(byte[] seed, byte[] msg) {
        Ed25519Signer s = new Ed25519Signer();
        s.init(true, new Ed25519PrivateKeyParameters(seed, 0));
        s.update(msg, 0, msg.length);
        return s.generateSignature();
    }

    static boolean edVerify(byte[] pub, byte[] msg, byte[] sig) {
        if (pub.length != 32 || sig.length != 64) return false;
        Ed25519Signer s = new Ed25519Signer();
        s.init(false, new Ed25519PublicKeyParameters(pub, 0));
        s.update(msg, 0, msg.length);
        return s.verifySignature(sig);
    }

    static byte[] xPublic(byte[] priv) { return new X25519PrivateKeyParameters(priv, 0).generatePublicKey().getEncoded(); }

    static byte[] xShared(byte[] priv, byte[] pub) throws Failure {
        byte[] out = new byte[32];
        if (!org.bouncycastle.math.ec.rfc7748.X25519.calculateAgreement(priv, 0, pub, 0, out, 0))
            throw new Failure(PRIM_KEY, "X25519 agreement failed");
        return out;
    }

    private static final X9ECParameters K1 = CustomNamedCurves.getByName("secp256k1");
    private static final ECDomainParameters K1_DOMAIN = new ECDomainParameters(K1.getCurve(), K1.getG(), K1.getN(), K1.getH());

    private static BigInteger secpScalar(byte[] priv) throws Failure {
        BigInteger d = new BigInteger(1, priv);
        if (priv.length != 32 || d.signum() == 0 || d.compareTo(K1.getN()) >= 0) throw new Failure(PRIM_KEY, "bad secp256k1 private key");
        return d;
    }

    static byte[] secpPublic(byte[] priv) throws Failure { return K1.getG().multiply(secpScalar(priv)).normalize().getEncoded(true); }

    static byte[] secpSign(byte[] hash, byte[] priv) throws Failure {
        ECDSASigner s = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        s.init(true, new ECPrivateKeyParameters(secpScalar(priv), K1_DOMAIN));
        BigInteger[] rs = s.generateSignature(hash);
        BigInteger sv = rs[1].compareTo(K1.getN().shiftRight(1)) > 0 ? K1.getN().subtract(rs[1]) : rs[1];
        return cat(fixed32(rs[0]), fixed32(sv));
    }

    static boolean secpVerify(byte[] hash, byte[] sig, byte[] pub) {
        try {
            if (sig.length != 64) return false;
            ECPoint q = K1.getCurve().decodePoint(pub);
            ECDSASigner s = new ECDSASigner();
            s.init(false, new ECPublicKeyParameters(q, K1_DOMAIN));
            return s.verifySignature(hash, new BigInteger(1, Arrays.copyOf(sig, 32)), new BigInteger(1, Arrays.copyOfRange(sig, 32, 64)));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static byte[] fixed32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(32, b.length);
        System.arraycopy(b, b.length - n, out, 32 - n, n);
        return out;
    }

    static MLKEMPrivateKeyParameters kemPrivate(byte[] seed) throws Failure {
        if (seed.length != 64) throw new Failure(PRIM_KEY, "ML-KEM-1024 seed must be 64 bytes");
        return new MLKEMPrivateKeyParameters(MLKEMParameters.ml_kem_1024, seed);
    }

    static boolean kemValid(byte[] pk) {
        try {
            return pk.length == 1568 && new MLKEMPublicKeyParameters(MLKEMParameters.ml_kem_1024, pk) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    static MLDSAPrivateKeyParameters dsaPrivate(byte[] seed) throws Failure {
        if (seed.length != 32) throw new Failure(PRIM_KEY, "ML-DSA-65 seed must be 32 bytes");
        return new MLDSAPrivateKeyParameters(MLDSAParameters.ml_dsa_65, seed);
    }

    private static byte[] amfKey(byte[] secret) throws Failure {
        if (secret.length != 32) throw new Failure(AMF_GENERIC, "AMF secret must be 32 bytes");
        return secret;
    }

    private static byte[] amfPair(byte[] secret) { return new Out().bytes(secret).bytes(edPublic(secret)).done(); }

    private static byte[] amfContext(byte[] pkS, byte[] pkR, byte[] pkJ, byte[] msg) {
        return new Out().bytes(utf8("typex-standin-amf")).bytes(pkS).bytes(pkR).bytes(pkJ).bytes(msg).done();
    }

    private static final Pattern INFO_STRING = Pattern.compile(
            "/(Title|Author|Subject|Keywords|Creator|Producer|CreationDate|ModDate)\\s*(\\((?:\\\\.|[^\\\\)])*\\)|<[0-9A-Fa-f\\s]*>)");
    private static final Pattern XMP = Pattern.compile("<x:xmpmeta.*?</x:xmpmeta>", Pattern.DOTALL);

    static byte[] pdfStrip(byte[] data) throws Failure {
        String s = new String(data, StandardCharsets.ISO_8859_1);
        if (!s.startsWith("%PDF-")) throw new Failure(PDF_PARSE, "not a PDF");
        if (s.contains("/Encrypt")) throw new Failure(PDF_ENCRYPTED, null);
        char[] out = s.toCharArray();
        for (Pattern p : new Pattern[] {INFO_STRING, XMP}) {
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = p == XMP ? m.start() : m.start(2) + 1, end = p == XMP ? m.end() : m.end(2) - 1;
                Arrays.fill(out, start, end, ' ');
            }
        }
        return new String(out).getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- encoding

    private static final class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(buf);
        Out i8(int v) { try { out.writeByte(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
        Out i32(int v) { try { out.writeInt(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
        Out i64(long v) { try { out.writeLong(v); } catch (IOException e) { throw new IllegalStateException(e); } return this; }
        Out bytes(byte[] v) { i32(v.length); buf.write(v, 0, v.length); return this; }
        Out str(String v) { return bytes(utf8(v)); }
        byte[] done() { return buf.toByteArray(); }
    }

    private static DataInputStream input(byte[] b) { return new DataInputStream(new java.io.ByteArrayInputStream(b)); }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > in.available()) throw new IOException("bad length");
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    /** A top-level ByteArray argument: [i32 length][bytes]. */
    private static byte[] bytes(byte[] arg) throws IOException { return readBytes(input(arg)); }

    private static List<byte[]> seqBytes(byte[] arg) throws IOException {
        DataInputStream in = input(arg);
        int n = in.readInt();
        List<byte[]> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(readBytes(in));
        return out;
    }

    private static List<Integer> seqU32(byte[] arg) throws IOException {
        DataInputStream in = input(arg);
        int n = in.readInt();
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(in.readInt());
        return out;
    }

    private static String str(byte[] arg) { return new String(arg, StandardCharsets.UTF_8); }
    private static int u32(byte[] arg) { return ByteBuffer.wrap(arg).getInt(); }
    private static long h(byte[] arg) { return ByteBuffer.wrap(arg).getLong(); }
    private static byte[] handle(long h) { return ByteBuffer.allocate(8).putLong(h).array(); }
    private static byte[] bool(boolean b) { return new byte[] {(byte) (b ? 1 : 0)}; }
    private static byte[] bytesOut(byte[] b) { return new Out().bytes(b).done(); }
    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }
    private static byte[] random(int n) { byte[] b = new byte[n]; RNG.nextBytes(b); return b; }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
