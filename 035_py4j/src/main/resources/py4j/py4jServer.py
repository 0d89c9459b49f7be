# -*- coding: utf-8 -*-
"""Python side of the Py4J bridge, started by Py4jServer.createAndStartPythonProcess.

Arguments: the Java process id and the port of the Java ClientServer. The script serves an
IPythonExecutor entry point on a free loopback port, prints that port as PYTHON_PORT=<port>, and
runs until Java asks it to shut down or the Java process is gone.
"""
import importlib
import logging
import os
import sys
import threading

from py4j.clientserver import ClientServer, JavaParameters, PythonParameters
from py4j.java_collections import ListConverter, MapConverter
from py4j.java_gateway import JavaClass

GATEWAY_NAME = "__py4j_internal_gateway_do_not_modify__"
COMMAND_PACKAGE = "com.solrotra.nmr.core.python.py4j.command"

# A script error goes back to Java, which shows it; py4j's own log of it would repeat it on stderr.
logging.getLogger("py4j").addHandler(logging.NullHandler())


class PythonExecutor(object):
    """Implements com.solrotra.nmr.core.python.py4j.interfaces.IPythonExecutor."""

    def __init__(self, stop_event):
        self.client_server = None
        self.stop_event = stop_event
        # One namespace for all runs, so names set by one script are there for the next.
        self.globals_dict = {"__name__": "__main__"}

    def set_client_server(self, client_server):
        self.client_server = client_server
        gateway_client = client_server._gateway_client
        # The command classes are resolved by Java on each call, not here.
        self.globals_dict["spinspj"] = JavaClass(COMMAND_PACKAGE + ".spinspj", gateway_client)
        self.globals_dict["NewSpinspj"] = JavaClass(COMMAND_PACKAGE + ".NewSpinspj", gateway_client)
        self.globals_dict[GATEWAY_NAME] = client_server

    def getSysModulesKeys(self, module):
        importlib.import_module(module)
        keys = sorted(vars(sys.modules[module]).keys())
        return ListConverter().convert(keys, self.client_server._gateway_client)

    def checkSyntax(self, pyScript):
        errors = {}
        try:
            compile(pyScript, "<string>", "exec")
        except SyntaxError as e:
            errors["lineno"] = e.lineno
            errors["offset"] = e.offset
            errors["msg"] = e.msg
            errors["text"] = e.text
        return MapConverter().convert(errors, self.client_server._gateway_client)

    def runCode(self, pythonCode):
        python_code = pythonCode
        globals_dict = self.globals_dict
        exec(python_code,globals_dict)

    def shutdownServer(self):
        self.stop_event.set()

    class Java:
        implements = ["com.solrotra.nmr.core.python.py4j.interfaces.IPythonExecutor"]


def parent_alive(pid):
    if os.name == "nt":
        import ctypes
        kernel32 = ctypes.windll.kernel32
        handle = kernel32.OpenProcess(0x00100000, False, pid)  # SYNCHRONIZE
        if not handle:
            return False
        try:
            return kernel32.WaitForSingleObject(handle, 0) == 0x00000102  # WAIT_TIMEOUT
        finally:
            kernel32.CloseHandle(handle)
    try:
        os.kill(pid, 0)
    except ProcessLookupError:
        return False
    except PermissionError:
        return True
    return True


def main():
    parent_pid = int(sys.argv[1])
    java_port = int(sys.argv[2])

    stop_event = threading.Event()
    executor = PythonExecutor(stop_event)
    # auto_convert: Python lists and dicts given to spinspj arrive as java.util.ArrayList/HashMap.
    client_server = ClientServer(
        java_parameters=JavaParameters(port=java_port, auto_convert=True),
        python_parameters=PythonParameters(port=0),
        python_server_entry_point=executor)
    executor.set_client_server(client_server)

    print("PYTHON_PORT=%d" % client_server.get_callback_server().get_listening_port())
    sys.stdout.flush()

    while not stop_event.wait(1.0):
        if not parent_alive(parent_pid):
            break
    client_server.shutdown()


if __name__ == "__main__":
    main()
