#!/usr/bin/env python3
"""Stand-in for the game's online score server, which cannot be had.

A small HTTP server that speaks what the game's NetRequest sends and reads: a POST whose body is
three 5 bytes, an int length and the request (an int length, the short message type, two 0 bytes,
the protocol version, the strings client id, client key and client info, the long session id, then
the message), answered by three 5 bytes, an int length and the reply (an int length that counts
the status byte, the status byte, the body). Everything it answers is computed from the requests
it has had; it keeps its registrations and scores in memory until it stops.

Message 3 registers a device, message 1 submits an activation code for it and message 77 submits
(command 1) or views (command 2) the score table.

    python3 stubs/score_server.py [port]      (default 8765, the port the .jad names)
"""
import struct
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

OK, BUSY, UNKNOWN_CODE, IS_THIS_YOUR_CODE, YOUR_CODE, CODE_IN_USE, ERROR, NOT_REGISTERED = range(8)
ROWS = 5  # the table shows the top five, and the player's own row below them


class Reader:
    def __init__(self, data):
        self.data, self.at = data, 0

    def take(self, count):
        if self.at + count > len(self.data):
            raise ValueError("request too short")
        part = self.data[self.at:self.at + count]
        self.at += count
        return part

    def unpack(self, fmt):
        return struct.unpack(">" + fmt, self.take(struct.calcsize(">" + fmt)))[0]

    def string(self):
        return self.take(self.unpack("B")).decode("latin-1")

    def rest(self):
        return self.take(len(self.data) - self.at)


def string(text):
    data = text.encode("latin-1")
    return struct.pack(">B", len(data)) + data


class Server:
    def __init__(self):
        self.lock = threading.Lock()
        self.codes = {}      # device -> activation code
        self.asked = set()   # (device, session) that were asked whether the code is theirs
        self.scores = {}     # device -> [score, name, words, hints, order]
        self.stats = {}      # device -> [play seconds, attempts, wins, losses]

    def answer(self, body):
        """The reply to a framed request: (status, reply body)."""
        if not self.lock.acquire(blocking=False):
            return BUSY, b""
        try:
            request = Reader(body)
            if request.take(3) != b"\x05\x05\x05":
                return ERROR, b"\x01"
            payload = Reader(request.take(request.unpack("i")))
            if payload.unpack("i") != len(payload.data) - 4:
                return ERROR, b"\x02"
            message = payload.unpack("h")
            payload.take(3)
            client_id, client_key, client_info = payload.string(), payload.string(), payload.string()
            session = payload.unpack("q")
            device = (client_id, client_key, client_info)
            if message == 3:
                return self.register(device, session)
            if message == 1:
                return self.activate(device, payload.rest().decode("latin-1").strip().upper())
            if message == 77:
                return self.table(device, payload)
            return ERROR, b"\x03"
        except (ValueError, struct.error):
            return ERROR, b"\x04"
        finally:
            self.lock.release()

    def register(self, device, session):
        code = self.codes.get(device)
        if code is None:
            return OK, b""
        if (device, session) in self.asked:
            return YOUR_CODE, string(code)
        self.asked.add((device, session))
        return IS_THIS_YOUR_CODE, string(code)

    def activate(self, device, code):
        if not (3 <= len(code) <= 8 and code.isalnum()):
            return UNKNOWN_CODE, b""
        if any(code == taken and other != device for other, taken in self.codes.items()):
            return CODE_IN_USE, b""
        self.codes[device] = code
        return OK, b""

    def table(self, device, request):
        if device not in self.codes:
            return NOT_REGISTERED, b""
        command = request.unpack("B")
        request.take(2)
        stats = [request.unpack("q"), request.unpack("i"), request.unpack("i"), request.unpack("i")]
        kept = self.stats.setdefault(device, [0, 0, 0, 0])
        for i, value in enumerate(stats):
            kept[i] += value
        if command == 1:
            request.take(1)
            name = request.string()
            request.take(1)
            score, words, hints = request.unpack("i"), request.unpack("B"), request.unpack("B")
            best = self.scores.get(device)
            if best is None or score > best[0]:
                self.scores[device] = [score, name, words, hints, len(self.scores) if best is None else best[4]]
        elif command != 2:
            return ERROR, b"\x05"
        ranked = sorted(self.scores, key=lambda d: (-self.scores[d][0], self.scores[d][4]))
        position = ranked.index(device) + 1 if device in ranked else 0
        rows = ranked[:ROWS] + ([device] if position > ROWS else [])
        reply = struct.pack(">B", len(rows))
        if rows:
            reply += struct.pack(">i", position)
        for row in rows:
            score, name, words, hints, _ = self.scores[row]
            reply += string(name) + self.codes[row][:3].ljust(3).encode("latin-1")
            reply += struct.pack(">iii", score, words, hints)
        return OK, reply


class Handler(BaseHTTPRequestHandler):
    server_version = "ScoreServerStandIn"

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-length", 0)))
        status, reply = self.server.game.answer(body)
        framed = struct.pack(">iB", len(reply) + 1, status) + reply
        data = b"\x05\x05\x05" + struct.pack(">i", len(framed)) + framed
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("localhost", port), Handler)
    server.game = Server()
    print("score server stand-in on http://localhost:%d/scores" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
