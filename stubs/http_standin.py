#!/usr/bin/env python3
"""STAND-IN, for runs and tests on this machine only: it plays the customer's outside HTTP servers,
which cannot be had here - the HR master-data server, the open-API server, its token server, the
meeting-message URL and the card system. application.yml points mihoyo.url, mihoyo.api.host-api.*,
host-token.*, mihoyo.api.meeting.url/url-test and card.* at it.

    python3 stubs/http_standin.py [--port 18090] [--data stubs/http_standin_employees.json]

Every reply is computed from the request and the state held here: the employees read from the data
file (pushed card numbers change them in memory), the tokens it issued, and every request it received,
which GET /received[?path=/mihoyo-openapi-server/] lists (path, method, headers, body, time, reply).
GET /photo/<name> serves the file stubs/photo/<name>, where photo-prefix-map sends the staff photo addresses.
"""
import argparse
import hashlib
import json
import mimetypes
import os
import secrets
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def java_str(value):
    # StringBuilder.append(null) gives "null" on the Java side
    return "null" if value is None else str(value)


class Standin:
    def __init__(self, args):
        self.args = args
        with open(args.data, encoding="utf-8") as f:
            self.employees = json.load(f)
        self.tokens = set()
        self.received = []
        self.lock = threading.Lock()
        self.routes = {
            "/oauth2/client_token": self.client_token,
            "/mihoyo-openapi-server/": self.open_api,
            "/mdm-svc/v1/hrEmployee/pushCardNoByYiTu": self.push_card,
            "/mdm-svc/v1/hrEmployee/getEmpInfoByYiTu": self.emp_info,
            "/meeting/message": self.meeting_message,
            "/meeting/message-test": self.meeting_message,
            "/Web/api/staff": self.card_staff,
        }

    def find(self, emp_no=None, domain=None):
        if not emp_no and not domain:
            return None
        for e in self.employees:
            if (not emp_no or e["empNo"] == emp_no) and (not domain or e["domain"] == domain):
                return e
        return None

    # token server: JSON (or form) grant_type, client_id, client_secret -> {code, data: {client_token}}
    def client_token(self, headers, body):
        a = self.args
        if (body.get("grant_type"), body.get("client_id"), body.get("client_secret")) != \
                ("client_credentials", a.client_id, a.client_secret):
            return {"code": 401, "message": "invalid client"}
        token = secrets.token_hex(16)
        self.tokens.add(token)
        return {"code": 0, "message": "success", "data": {"client_token": token, "expires_in": 7200}}

    # open API: bare token in Authorization, ApiCode and ServiceCode headers -> errorCode "0"
    def open_api(self, headers, body):
        if headers.get("Authorization") not in self.tokens:
            return {"errorCode": "401", "errorMsg": "missing or unknown token", "success": False}
        if not headers.get("ApiCode") or not headers.get("ServiceCode"):
            return {"errorCode": "400", "errorMsg": "ApiCode and ServiceCode are required", "success": False}
        return {"errorCode": "0", "errorMsg": "success", "success": True, "data": {"id": len(self.received) + 1}}

    # HR: {time, empNo, cardNo, token} -> stores cardNo on that employee
    def push_card(self, headers, body):
        e = self.find(body.get("empNo"))
        if e is None:
            return {"code": 1001, "message": "no employee with empNo %s" % body.get("empNo")}
        e["cardNo"] = body.get("cardNo") or ""
        return {"code": 0, "message": "success", "data": e}

    # HR: {time, empNo and/or domain, token} -> {code, data: employee}
    def emp_info(self, headers, body):
        e = self.find(body.get("empNo"), body.get("domain"))
        if e is None:
            return {"code": 1001, "message": "no employee with empNo %s / domain %s" % (body.get("empNo"), body.get("domain"))}
        return {"code": 0, "message": "success", "data": e}

    # meeting message: {appointmentNo, deviceId, empNo, time, token=md5(time empNo appointmentNo deviceId key)}
    def meeting_message(self, headers, body):
        signed = "".join(java_str(body.get(k)) for k in ("time", "empNo", "appointmentNo", "deviceId"))
        if body.get("token") != md5(signed + self.args.meeting_key):
            return {"code": 1031, "message": "token check failed"}
        return {"code": 0, "message": "success", "data": {"id": len(self.received) + 1}}

    # card system: {pageNo, pageSize, returnPhoto, sysAppID, sysTimestamp, token=md5(appId;key;timestamp)}
    def card_staff(self, headers, body):
        a = self.args
        signed = "%s;%s;%s" % (a.card_app_id, a.card_key, body.get("sysTimestamp"))
        if body.get("sysAppID") != a.card_app_id or body.get("token") != md5(signed):
            return {"code": 1031, "message": "token check failed"}
        page, size = int(body.get("pageNo") or 1), int(body.get("pageSize") or 100)
        rows = [{"name": e["name"], "staffNO": e["empNo"], "cardNO": e.get("cardNo", "")} for e in self.employees]
        return {"code": 0, "message": "success",
                "data": {"pageNo": page, "pageSize": size, "total": len(rows), "list": rows[(page - 1) * size:page * size]}}


class Handler(BaseHTTPRequestHandler):
    standin = None

    def send(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, status, obj):
        self.send(status, json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json;charset=UTF-8")

    def read_body(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        try:
            return json.loads(raw)
        except ValueError:
            form = parse_qs(raw)
            return {k: v[0] for k, v in form.items()} if form else raw

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/photo/"):
            name = os.path.join(os.path.dirname(os.path.abspath(__file__)), "photo", os.path.basename(url.path))
            if not os.path.isfile(name):
                return self.send_json(404, {"code": 404, "message": "no such photo"})
            with open(name, "rb") as f:
                return self.send(200, f.read(), mimetypes.guess_type(name)[0] or "application/octet-stream")
        if url.path != "/received":
            return self.serve(url.path, None)
        path = parse_qs(url.query).get("path", [None])[0]
        with self.standin.lock:
            kept = [r for r in self.standin.received if path is None or r["path"] == path]
        self.send_json(200, kept)

    def do_POST(self):
        self.serve(urlsplit(self.path).path, self.read_body())

    def serve(self, path, body):
        s = self.standin
        with s.lock:
            route = s.routes.get(path) if self.command == "POST" else None
            reply = route(self.headers, body if isinstance(body, dict) else {}) if route else {"code": 404, "message": "no such path"}
            s.received.append({"path": path, "method": self.command, "headers": dict(self.headers), "body": body,
                               "time": time.strftime("%Y-%m-%d %H:%M:%S"), "reply": reply})
        self.send_json(200 if route else 404, reply)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    p = argparse.ArgumentParser(description="Stand-in for the customer's HR, open-API, token, meeting and card servers")
    p.add_argument("--port", type=int, default=18090)
    p.add_argument("--data", default=os.path.join(here, "http_standin_employees.json"))
    p.add_argument("--client-id", default="mhy-client")  # mihoyo.api.client-id
    p.add_argument("--client-secret", default="mhy-app-key")  # mihoyo.api.app-key
    p.add_argument("--meeting-key", default="mhy-meeting-key")  # mihoyo.api.meeting.key
    p.add_argument("--card-app-id", default="APP_ID_PLACEHOLDER")  # MihoyoApiController.AppId
    p.add_argument("--card-key", default="SECURE_KEY_PLACEHOLDER")  # MihoyoApiController.SecureKey
    Handler.standin = Standin(p.parse_args())
    server = ThreadingHTTPServer(("127.0.0.1", Handler.standin.args.port), Handler)
    print("http stand-in listening on 127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
