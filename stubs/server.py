#!/usr/bin/env python3
"""Stand-in for the app's backend server (https://app-backend.example/kidspolice/) and its
feedback server (https://feedback.example/v2/api/save_feedback_android), run on this machine.

    python3 stubs/server.py PORT     (PORT 0 picks a free port)

The first line on stdout is "PORT <n>". The app reaches it by setting its base URLs to
http://127.0.0.1:<n>/kidspolice/api/ and http://127.0.0.1:<n>/v2/api/save_feedback_android.

GET  /kidspolice/api/app/config/NclaIK/   ApiServices.getData: DataResponse {status, results},
                                          the config of stubs/config.json encrypted under the
                                          config key with a fresh nonce; its URLs point here.
GET  /kidspolice/files/<name>             stubs/server-data/<name>: dialect zips, encrypted
                                          preview clips, the ad image. Anything missing is 404
                                          (the "kuwa" dialect's zip is missing on purpose).
POST /v2/api/save_feedback_android        ApiServices.report: stores the form as one JSON line in
                                          $FEEDBACK_LOG (default stubs/feedback.log) and answers
                                          ReportResponse with status 200. A "message" field
                                          containing SERVER_ERROR gets HTTP 500 instead.
GET  /feedback                            the stored lines, for tests.
Any other path is 404.

$FILE_CHUNK_DELAY (seconds, default 0) pauses after each 16 KB of a file, as a slow network
would, so that a client's download progress can be watched.
"""
import json
import os
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import make_data  # noqa: E402

CONFIG_PATH = "/kidspolice/api/app/config/NclaIK/"
FILES_PREFIX = "/kidspolice/files/"
FEEDBACK_PATH = "/v2/api/save_feedback_android"
FEEDBACK_LOG = os.environ.get("FEEDBACK_LOG", os.path.join(make_data.STUBS, "feedback.log"))
FILE_CHUNK_DELAY = float(os.environ.get("FILE_CHUNK_DELAY", "0"))
CONFIG_KEY = make_data.config_key()
_log_lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    server_version = "KidsPoliceStandIn/1.0"

    def _send(self, code, body, content_type="application/json; charset=utf-8", pause=0.0):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            for start in range(0, len(body), 16384):
                self.wfile.write(body[start:start + 16384])
                time.sleep(pause)

    def _json(self, code, obj):
        self._send(code, json.dumps(obj, ensure_ascii=False))

    def _not_found(self):
        self._json(404, {"status": 404, "status_message": "Not Found"})

    def _base(self):
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
        return "http://%s/kidspolice" % host

    def do_GET(self):
        path = urllib.parse.urlsplit(self.path).path
        if path in (CONFIG_PATH, CONFIG_PATH.rstrip("/")):
            self._json(200, make_data.data_response(self._base(), CONFIG_KEY))
        elif path.startswith(FILES_PREFIX):
            self._file(urllib.parse.unquote(path[len(FILES_PREFIX):]))
        elif path == "/feedback":
            with _log_lock:
                try:
                    with open(FEEDBACK_LOG, "rb") as f:
                        data = f.read()
                except FileNotFoundError:
                    data = b""
            self._send(200, data, "application/x-ndjson; charset=utf-8")
        else:
            self._not_found()

    do_HEAD = do_GET

    def _file(self, name):
        root = os.path.realpath(make_data.SERVER_DATA)
        full = os.path.realpath(os.path.join(root, name))
        if not name or not full.startswith(root + os.sep) or not os.path.isfile(full):
            self._not_found()
            return
        with open(full, "rb") as f:
            data = f.read()
        kind = {".zip": "application/zip", ".png": "image/png"}.get(os.path.splitext(full)[1],
                                                                    "application/octet-stream")
        self._send(200, data, kind, FILE_CHUNK_DELAY)

    def do_POST(self):
        path = urllib.parse.urlsplit(self.path).path
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        if path != FEEDBACK_PATH:
            self._not_found()
            return
        form = {k: v[0] if len(v) == 1 else v
                for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
        with _log_lock:
            with open(FEEDBACK_LOG, "a", encoding="utf-8") as f:
                f.write(json.dumps(form, ensure_ascii=False) + "\n")
        now = int(time.time() * 1000)
        if "SERVER_ERROR" in str(form.get("message", "")):
            self._json(500, {"status": 500, "status_message": "Internal Server Error",
                             "timestamp": now, "result": "error"})
        else:
            self._json(200, {"status": 200, "status_message": "Feedback saved",
                             "timestamp": now, "result": "success"})

    def log_message(self, fmt, *args):
        sys.stderr.write("server.py: %s %s\n" % (self.address_string(), fmt % args))


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: python3 stubs/server.py PORT")
    httpd = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    httpd.daemon_threads = True
    print("PORT %d" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
