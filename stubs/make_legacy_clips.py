#!/usr/bin/env python3
"""Makes the encrypted clips that the legacy AnswerScreen plays, in src/main/res/raw.

AnswerScreen asks for res/raw/<lang>_<category>_<activity> and falls back to
khal_boy_doesnt_want_polite. This writes the whole khal_boy_doesnt_want_* category (khal_ is the
dialect when nothing was picked in DialogTone, boy_doesnt_want_ is ChooseCategory's "badboy"), one
clip per activity of R.array.activities_array, the fallback among them. Each clip is a short real
sound: a 0.3 s WAV tone, 8 kHz, 8-bit mono, a different pitch per activity. It is encrypted the way
AnswerScreen decrypts it, Cipher "AES" (AES/ECB/PKCS5Padding) under the 16-byte key
"YOUR_AES_KEY_16B", by `openssl enc`. The file is <name>.aes, so the resource name stays <name>.

Run from anywhere: python3 stubs/make_legacy_clips.py
"""
import io
import math
import os
import subprocess
import wave

KEY = b"YOUR_AES_KEY_16B"
PREFIX = "khal_boy_doesnt_want_"
# The order of R.array.activities_array and of AnswerScreen.getMusicName.
ACTIVITIES = ["sleep", "bath", "clean", "home", "truth", "polite", "food", "brush", "school"]
RATE = 8000
SECONDS = 0.3

RAW = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res", "raw")


def tone(freq):
    """An 8-bit unsigned mono WAV of SECONDS at freq Hz, faded in and out to avoid clicks."""
    n = int(RATE * SECONDS)
    fade = RATE // 100
    samples = bytearray()
    for i in range(n):
        gain = min(1.0, i / fade, (n - 1 - i) / fade)
        samples.append(128 + int(100 * gain * math.sin(2 * math.pi * freq * i / RATE)))
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(RATE)
        w.writeframes(bytes(samples))
    return buf.getvalue()


def encrypt(data):
    return subprocess.run(["openssl", "enc", "-aes-128-ecb", "-K", KEY.hex()],
                          input=data, stdout=subprocess.PIPE, check=True).stdout


def main():
    os.makedirs(RAW, exist_ok=True)
    for i, activity in enumerate(ACTIVITIES):
        name = PREFIX + activity
        path = os.path.join(RAW, name + ".aes")
        with open(path, "wb") as f:
            f.write(encrypt(tone(440 + 55 * i)))
        print(os.path.normpath(path))


if __name__ == "__main__":
    main()
