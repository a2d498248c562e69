#!/usr/bin/env python3
"""Makes the data the app ships, and the files the stand-in backend server (server.py) serves.

Stand-in for the app's backend content pipeline: the real backend encrypts the app's config and
the dialects' audio clips. This script does the same for our own sample content.

Run from anywhere: python3 stubs/make_data.py  (Python 3 stdlib + the system libsodium).

Inputs:
  stubs/config.json  the plain config (DecryptedData as JSON; "{BASE}" stands for the backend's
                     root URL, https://app-backend.example/kidspolice in the shipped asset).
  the two keys, read from the app's sources (MainViewModel.kt keyBytes, CryptoHelper.kt AUDIO_KEY).
Outputs (all deterministic, so a rerun changes nothing):
  src/main/assets/data.json            DataResponse {status, results}; results is
                                       Base64(nonce24 || XChaCha20-Poly1305-IETF(config)), no AD.
  src/main/res/raw/<res>.zip           bundled dialects (glf1, morocco, sham, egypt).
  stubs/server-data/<id>.zip           downloadable dialects served by server.py.
  stubs/server-data/previews/<id>.raw  one encrypted preview clip per dialect.
  stubs/server-data/ad.png             the marketing card's image.
A dialect zip holds flat entries <gender>_<type>_<action>.raw (gender boy|girl, type good|bad,
every action whose supportedDialects has the dialect). Each entry is nonce24 || ciphertext of a
small WAV clip under the audio key, the layout CryptoHelper.decryptBytes reads.
"""
import base64
import ctypes
import ctypes.util
import glob
import hashlib
import io
import json
import math
import os
import re
import struct
import sys
import zipfile
import zlib

STUBS = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(STUBS)
APP_SRC = os.path.join(ROOT, "src/main/java/com/jaltevik/children_police")
CONFIG_JSON = os.path.join(STUBS, "config.json")
SERVER_DATA = os.path.join(STUBS, "server-data")
ASSET_BASE = "https://app-backend.example/kidspolice"

# BundledLanguageManager.bundledDialects: dialect id -> res/raw name.
BUNDLED = {"glf1": "glf1", "moro": "morocco", "sham": "sham", "egyp": "egypt"}
# Downloadable dialects left without a zip on the server, so their download answers 404.
MISSING_ZIPS = {"kuwa"}
GENDERS = ("boy", "girl")
TYPES = ("good", "bad")
ZIP_TIME = (2024, 1, 1, 0, 0, 0)

# ── libsodium (XChaCha20-Poly1305-IETF) ──────────────────────────────────────

NONCE_SIZE = 24
TAG_SIZE = 16


def _load_sodium():
    names = [ctypes.util.find_library("sodium")] + sorted(glob.glob("/usr/lib/*/libsodium.so.2*"))
    for name in names:
        if name:
            try:
                lib = ctypes.CDLL(name)
                break
            except OSError:
                pass
    else:
        sys.exit("libsodium not found (apt-get install -y libsodium-dev)")
    if lib.sodium_init() < 0:
        sys.exit("sodium_init failed")
    buf, u64, u64p = ctypes.c_char_p, ctypes.c_ulonglong, ctypes.POINTER(ctypes.c_ulonglong)
    # encrypt(c, &clen, m, mlen, ad, adlen, nsec, npub, k)
    lib.crypto_aead_xchacha20poly1305_ietf_encrypt.argtypes = [buf, u64p, buf, u64, buf, u64, buf, buf, buf]
    # decrypt(m, &mlen, nsec, c, clen, ad, adlen, npub, k)
    lib.crypto_aead_xchacha20poly1305_ietf_decrypt.argtypes = [buf, u64p, buf, buf, u64, buf, u64, buf, buf]
    lib.crypto_aead_xchacha20poly1305_ietf_encrypt.restype = ctypes.c_int
    lib.crypto_aead_xchacha20poly1305_ietf_decrypt.restype = ctypes.c_int
    return lib


_sodium = _load_sodium()


def encrypt(key, plaintext, nonce=None):
    """nonce24 || ciphertext+tag, no additional data. A None nonce is random (fresh per call)."""
    if nonce is None:
        nonce = os.urandom(NONCE_SIZE)
    out = ctypes.create_string_buffer(len(plaintext) + TAG_SIZE)
    out_len = ctypes.c_ulonglong(0)
    rc = _sodium.crypto_aead_xchacha20poly1305_ietf_encrypt(
        out, ctypes.byref(out_len), plaintext, len(plaintext), None, 0, None, nonce, key)
    if rc != 0:
        raise ValueError("encryption failed")
    return nonce + out.raw[:out_len.value]


def decrypt(key, data):
    """Inverse of encrypt; raises ValueError on a wrong key or altered bytes."""
    if len(data) <= NONCE_SIZE:
        raise ValueError("encrypted data is too small")
    nonce, ct = data[:NONCE_SIZE], data[NONCE_SIZE:]
    out = ctypes.create_string_buffer(max(len(ct), 1))
    out_len = ctypes.c_ulonglong(0)
    rc = _sodium.crypto_aead_xchacha20poly1305_ietf_decrypt(
        out, ctypes.byref(out_len), None, ct, len(ct), None, 0, nonce, key)
    if rc != 0:
        raise ValueError("decryption failed")
    return out.raw[:out_len.value]


def fixed_nonce(key, label, plaintext):
    """A nonce derived from key, name and content, so reruns give identical files."""
    return hashlib.blake2b(label.encode() + b"\0" + plaintext, key=key, digest_size=NONCE_SIZE).digest()


# ── keys, read from the app's own sources ────────────────────────────────────

def _key_from_source(relpath, pattern):
    with open(os.path.join(APP_SRC, relpath), encoding="utf-8") as f:
        m = re.search(pattern, f.read(), re.S)
    if not m:
        sys.exit("key literal not found in " + relpath)
    key = base64.b64decode(m.group(1))
    if len(key) != 32:
        sys.exit("key in %s is %d bytes, not 32" % (relpath, len(key)))
    return key


def config_key():
    return _key_from_source("MainViewModel.kt", r'keyBytes\s*=\s*Base64\.decode\(\s*"([^"]+)"')


def audio_key():
    return _key_from_source("utils/managers/CryptoHelper.kt",
                            r'AUDIO_KEY\b.*?Base64\.decode\(\s*"([^"]+)"')


# ── config ───────────────────────────────────────────────────────────────────

def plain_config(base):
    """DecryptedData as a dict, with every "{BASE}" replaced by base (no trailing slash)."""
    def sub(v):
        if isinstance(v, str):
            return v.replace("{BASE}", base)
        if isinstance(v, list):
            return [sub(x) for x in v]
        if isinstance(v, dict):
            return {k: sub(x) for k, x in v.items()}
        return v
    with open(CONFIG_JSON, encoding="utf-8") as f:
        return sub(json.load(f))


def data_response(base, key, nonce=None):
    """The getData answer: DataResponse {status, results}. nonce None = fresh random nonce."""
    plain = json.dumps(plain_config(base), ensure_ascii=False, separators=(",", ":")).encode("utf-8")
    if nonce == "fixed":
        nonce = fixed_nonce(key, "data.json", plain)
    results = base64.b64encode(encrypt(key, plain, nonce)).decode("ascii")
    return {"status": "success", "results": results}


# ── audio ────────────────────────────────────────────────────────────────────

RATE = 8000


def wav(notes, seconds_each):
    """8 kHz, 8-bit unsigned mono PCM WAV playing the given frequencies one after another."""
    samples = bytearray()
    n = int(RATE * seconds_each)
    fade = int(RATE * 0.01)
    for freq in notes:
        for i in range(n):
            env = min(1.0, i / fade, (n - 1 - i) / fade)
            samples.append(128 + int(90 * env * math.sin(2 * math.pi * freq * i / RATE)))
    header = b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVE"
    header += b"fmt " + struct.pack("<IHHIIHH", 16, 1, 1, RATE, RATE, 1, 8)
    header += b"data" + struct.pack("<I", len(samples))
    return header + bytes(samples)


def clip(dialect_index, gender, kind, action_index):
    """0.3 s: two notes, rising for good and falling for bad; pitch set by gender, action, dialect."""
    base = (262 if gender == "boy" else 392) * 2 ** ((action_index + dialect_index) / 12.0)
    notes = (base, base * 1.5) if kind == "good" else (base * 1.5, base)
    return wav(notes, 0.15)


def preview(dialect_index):
    """0.6 s: a four-note phrase, different for each dialect."""
    base = 330 * 2 ** (dialect_index / 12.0)
    return wav([base, base * 1.25, base * 1.5, base * 2], 0.15)


def _zip(entries):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        for name in sorted(entries):
            info = zipfile.ZipInfo(name, ZIP_TIME)
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = 0o644 << 16
            z.writestr(info, entries[name])
    return buf.getvalue()


def dialect_zip(cfg, dialect_id, key):
    d_index = [d["id"] for d in cfg["dialects"]].index(dialect_id)
    entries = {}
    for a_index, action in enumerate(cfg["actions"]):
        if dialect_id not in action["supportedDialects"]:
            continue
        for gender in GENDERS:
            for kind in TYPES:
                name = "%s_%s_%s" % (gender, kind, action["id"])
                audio = clip(d_index, gender, kind, a_index)
                entries[name + ".raw"] = encrypt(key, audio, fixed_nonce(key, dialect_id + "/" + name, audio))
    return _zip(entries)


# ── image ────────────────────────────────────────────────────────────────────

def png(size=96):
    """A small RGB PNG: a blue-to-green diagonal gradient with a white frame."""
    rows = b""
    for y in range(size):
        row = bytearray([0])
        for x in range(size):
            if min(x, y, size - 1 - x, size - 1 - y) < 4:
                row += b"\xff\xff\xff"
            else:
                t = (x + y) / (2.0 * size)
                row += bytes([40, int(120 + 100 * t), int(220 - 120 * t)])
        rows += bytes(row)

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


# ── main ─────────────────────────────────────────────────────────────────────

def _write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    print("wrote %s (%d bytes)" % (os.path.relpath(path, ROOT), len(data)))


def main():
    ckey, akey = config_key(), audio_key()
    cfg = plain_config(ASSET_BASE)
    ids = [d["id"] for d in cfg["dialects"]]
    missing = [d for d in BUNDLED if d not in ids]
    if missing:
        sys.exit("config.json lacks bundled dialects %s" % missing)

    asset = json.dumps(data_response(ASSET_BASE, ckey, "fixed"), indent=2) + "\n"
    _write(os.path.join(ROOT, "src/main/assets/data.json"), asset.encode("ascii"))

    for dialect_id, res_name in BUNDLED.items():
        _write(os.path.join(ROOT, "src/main/res/raw", res_name + ".zip"), dialect_zip(cfg, dialect_id, akey))

    for old in glob.glob(os.path.join(SERVER_DATA, "*.zip")) + glob.glob(os.path.join(SERVER_DATA, "previews", "*.raw")):
        os.remove(old)
    for d in cfg["dialects"]:
        url = d.get("zipURL") or ""
        if d["id"] not in BUNDLED and url and d["id"] not in MISSING_ZIPS:
            _write(os.path.join(SERVER_DATA, d["id"] + ".zip"), dialect_zip(cfg, d["id"], akey))
        audio = preview(ids.index(d["id"]))
        _write(os.path.join(SERVER_DATA, "previews", d["id"] + ".raw"),
               encrypt(akey, audio, fixed_nonce(akey, "preview/" + d["id"], audio)))
    _write(os.path.join(SERVER_DATA, "ad.png"), png())

    # Self-check: everything written decrypts again.
    with open(os.path.join(ROOT, "src/main/assets/data.json"), encoding="ascii") as f:
        plain = decrypt(ckey, base64.b64decode(json.load(f)["results"]))
    assert json.loads(plain.decode("utf-8")) == cfg
    with zipfile.ZipFile(os.path.join(ROOT, "src/main/res/raw/glf1.zip")) as z:
        assert decrypt(akey, z.read(z.namelist()[0]))[:4] == b"RIFF"
    print("ok")


if __name__ == "__main__":
    main()
