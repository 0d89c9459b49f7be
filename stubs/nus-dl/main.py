# Stand-in for the deep-learning NUS reconstruction service (data/nus/script/main.py with its
# trained network), which is not in the checkout. 088 starts it as PythonHome/bin/python3 main.py in
# system/data/nus/script; it is the python peer of 046's external socket (extsocket.ini): it tells
# the program's server that it is loaded, takes "nus_dl" requests on its own port and answers
# "nusOver" when the rebuilt FID is written. With no network to run, the rows that were not sampled
# are left at zero (zero-filled NUS reconstruction); the sampled rows are kept as they came.
# Packages are hex text of DES/CBC (key and IV the shared password), ended by "*", as 046 writes them.
import os
import socket
import sys
import threading

try:
    from cryptography.hazmat.decrepit.ciphers.algorithms import TripleDES
except ImportError:
    from cryptography.hazmat.primitives.ciphers.algorithms import TripleDES
from cryptography.hazmat.primitives import padding
from cryptography.hazmat.primitives.ciphers import Cipher, modes

PASSWORD = os.environ.get("NUS_DL_PASSWORD", "CHANGEME").encode()[:8]


def cipher():
    # DES as triple DES with the one key three times
    return Cipher(TripleDES(PASSWORD * 3), modes.CBC(PASSWORD))


def encrypt(text):
    padder = padding.PKCS7(64).padder()
    data = padder.update(text.encode()) + padder.finalize()
    enc = cipher().encryptor()
    return (enc.update(data) + enc.finalize()).hex()


def decrypt(hex_text):
    hex_text = hex_text.strip().rstrip("*")
    dec = cipher().decryptor()
    data = dec.update(bytes.fromhex(hex_text)) + dec.finalize()
    unpadder = padding.PKCS7(64).unpadder()
    return (unpadder.update(data) + unpadder.finalize()).decode()


def read_ini(path):
    conf = {}
    with open(path) as f:
        for line in f:
            if "=" in line:
                key, value = line.split("=", 1)
                conf[key.strip()] = value.strip()
    return conf


def send_to_program(conf, text):
    """One package to the program's server, which answers once and closes."""
    with socket.create_connection((conf["javaserverAddr"], int(conf["javaserverPort"])), timeout=10) as s:
        s.sendall((encrypt(text) + "*").encode())
        s.recv(4096)


def reconstruct(request):
    # nus_dl|fid|fidRec|workspace|acquiredRows|dimension|points-rows|fnModeF1|fnModeF2|samplingRate
    fields = request.split("|")
    fid_path, rec_path, workspace = fields[1], fields[2], fields[3]
    rows = [int(r) for r in fields[4].split(",") if r.strip()]
    sizes = [int(n) for n in fields[6].split("-")]
    points, total_rows = sizes[0], 1
    for n in sizes[1:]:
        total_rows *= n
    with open(fid_path, "rb") as f:
        sampled = f.read()
    row_bytes = points * 4
    if len(sampled) != row_bytes * len(rows) or any(r < 0 or r >= total_rows for r in rows):
        return "nus_dl|supportError|" + workspace
    out = bytearray(row_bytes * total_rows)  # big-endian float zeros
    for i, r in enumerate(rows):
        out[r * row_bytes:(r + 1) * row_bytes] = sampled[i * row_bytes:(i + 1) * row_bytes]
    with open(rec_path, "wb") as f:
        f.write(out)
    return "nus_dl|nusOver|" + workspace


def handle(conf, request):
    try:
        answer = reconstruct(request)
    except (OSError, ValueError, IndexError):
        answer = "nus_dl|scriptError"
    send_to_program(conf, answer)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ini = sys.argv[1] if len(sys.argv) > 1 else os.path.join(here, "..", "..", "..", "global", "extsocket.ini")
    conf = read_ini(ini)
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind((conf["pythonServerAddr"], int(conf["pythonServerPort"])))
    server.listen(5)
    send_to_program(conf, "nus_dl|LoadingOver")
    while True:
        conn, _ = server.accept()
        with conn:
            text = b""
            while not text.endswith(b"*"):
                part = conn.recv(65536)
                if not part:
                    break
                text += part
            try:
                request = decrypt(text.decode())
            except ValueError:  # no package or not one of ours
                continue
            conn.sendall(encrypt("python server over").encode())
        if request == "over":
            return
        if request.startswith("nus_dl|"):
            threading.Thread(target=handle, args=(conf, request)).start()


if __name__ == "__main__":
    main()
