# Stand-in for py4j.clientserver (Python side of Py4J 0.10.9.7): the ClientServer that pairs with
# the Java py4j.ClientServer. Python serves its objects (the entry point first, id "t") on its own
# loopback port and calls Java on the Java port. As in the Java side's ClientServerConnection,
# every thread has its own connection and a connection is used both ways: while one side waits for
# an answer it runs the commands the other side sends on that connection, so Java -> Python ->
# Java -> ... calls nest on one thread pair. See py4j/__init__.py.
import logging
import socket
import threading
import traceback
from collections import deque

from py4j import protocol as proto
from py4j.protocol import Py4JNetworkError, get_command_part, get_object
# java_collections registers the list/map/set/array types of the answers and the converters
from py4j.java_collections import ListConverter, MapConverter, SetConverter

logger = logging.getLogger("py4j.clientserver")

DEFAULT_ADDRESS = "127.0.0.1"
DEFAULT_PORT = 25333
DEFAULT_PYTHON_PROXY_PORT = 25334


class JavaParameters(object):
    """Where the Java side listens; auto_convert turns Python lists/dicts/sets into Java ones."""

    def __init__(self, address=DEFAULT_ADDRESS, port=DEFAULT_PORT, auto_field=False, auto_close=True,
                 auto_convert=False, eager_load=False, ssl_context=None, enable_memory_management=True,
                 read_timeout=None, auth_token=None):
        self.address = address
        self.port = port
        self.auto_convert = auto_convert
        self.enable_memory_management = enable_memory_management
        self.read_timeout = read_timeout


class PythonParameters(object):
    """Where the Python side listens (port 0: a free port, see get_listening_port)."""

    def __init__(self, address=DEFAULT_ADDRESS, port=DEFAULT_PYTHON_PROXY_PORT, daemonize=True,
                 daemonize_connections=True, eager_load=True, ssl_context=None, auto_gc=False,
                 accept_timeout=None, read_timeout=None, propagate_java_exceptions=False, auth_token=None):
        self.address = address
        self.port = port
        self.daemonize = daemonize
        self.daemonize_connections = daemonize_connections
        self.eager_load = eager_load
        self.propagate_java_exceptions = propagate_java_exceptions


class PythonProxyPool(object):
    """The Python objects Java holds, by id; the entry point is "t"."""

    def __init__(self):
        self.lock = threading.RLock()
        self.dict = {}
        self.next_id = 0

    def put(self, obj, force_id=None):
        with self.lock:
            if force_id is None:
                force_id = "p" + str(self.next_id)
                self.next_id += 1
            self.dict[force_id] = obj
            return force_id

    def __getitem__(self, key):
        with self.lock:
            return self.dict[key]

    def __delitem__(self, key):
        with self.lock:
            del self.dict[key]

    def __contains__(self, key):
        with self.lock:
            return key in self.dict


class ClientServerConnection(object):
    """One socket between a Python thread and a Java thread, used both ways."""

    def __init__(self, sock, java_client, python_server):
        self.socket = sock
        self.stream = sock.makefile("rb")
        self.java_client = java_client
        self.python_server = python_server
        self.pool = java_client.python_proxy_pool
        # Ids of the Java objects that came on this connection and that Python no longer holds.
        # They are released on this connection before Python's next command on it, which Java
        # reads only after it has taken any object this connection gave back to it.
        self.garbage = deque()

    def _readline(self):
        line = self.stream.readline()
        if not line:
            raise Py4JNetworkError("The connection to the Java side was closed")
        line = line.decode("utf-8")
        return line[:-1] if line.endswith("\n") else line

    def _send(self, text):
        self.socket.sendall(text.encode("utf-8"))

    def send_command(self, command):
        """Sends one command to Java and returns its answer (the line after '!')."""
        try:
            self._send(command)
            while True:
                line = self._readline()
                if line.startswith(proto.RETURN_MESSAGE):
                    return line[1:]
                # Java calls back while it runs our command: serve it on this connection.
                self._run_command(line)
        except (OSError, ValueError) as e:
            raise Py4JNetworkError("Error while sending or receiving: " + str(e))

    def wait_for_commands(self):
        """Serves the commands Java sends until it closes the connection."""
        self.java_client.set_thread_connection(self)
        try:
            while True:
                try:
                    line = self._readline()
                except (Py4JNetworkError, OSError, ValueError):
                    break
                if line == "q":
                    break
                self._run_command(line)
        finally:
            self.java_client.set_thread_connection(None)
            self.close()

    def _run_command(self, command):
        if command == proto.CALL_PROXY_COMMAND_NAME:
            obj_id = self._readline()
            method = self._readline()
            params = self._read_params()
            reply = self._call_proxy(obj_id, method, params)
        elif command == proto.GARBAGE_COLLECT_PROXY_COMMAND_NAME:
            obj_id = self._readline()
            self._readline()  # e
            if obj_id != proto.ENTRY_POINT_OBJECT_ID and obj_id in self.pool:
                del self.pool[obj_id]
            reply = proto.SUCCESS_PACKAGE + proto.VOID_TYPE + "\n"
        else:
            # skips the rest of the unknown command
            while command != proto.END:
                command = self._readline()
            reply = proto.ERROR_RETURN_MESSAGE
        self._send(reply)

    def _read_params(self):
        params = []
        while True:
            line = self._readline()
            if line == proto.END:
                return params
            if line.startswith(proto.PYTHON_PROXY_TYPE):
                params.append(self.pool[line[1:].split(";")[0]])
            else:
                params.append(get_object(line, self.java_client))

    def _call_proxy(self, obj_id, method, params):
        if obj_id not in self.pool:
            return proto.RETURN_MESSAGE + proto.ERROR + get_command_part("Object ID unknown", self.pool)
        try:
            return_value = getattr(self.pool[obj_id], method)(*params)
            return proto.SUCCESS_PACKAGE + get_command_part(return_value, self.pool)
        except BaseException:
            logger.exception("There was an exception while executing the Python Proxy on the Python Side.")
            return proto.RETURN_MESSAGE + proto.ERROR + get_command_part(traceback.format_exc(), self.pool)

    def close(self):
        for closing in (lambda: self.socket.shutdown(socket.SHUT_RDWR), self.stream.close, self.socket.close):
            try:
                closing()
            except Exception:
                pass


class JavaClient(object):
    """Sends commands to Java on the calling thread's connection, opening one if it has none."""

    def __init__(self, java_parameters, python_proxy_pool):
        self.java_parameters = java_parameters
        self.address = java_parameters.address
        self.port = java_parameters.port
        self.python_proxy_pool = python_proxy_pool
        self.python_server = None
        self.converters = [ListConverter(), SetConverter(), MapConverter()] \
            if java_parameters.auto_convert else []
        self.thread_local = threading.local()
        self.lock = threading.Lock()
        self.connections = set()
        self.is_shutdown = False

    def set_thread_connection(self, connection):
        self.thread_local.connection = connection

    def get_thread_connection(self):
        return getattr(self.thread_local, "connection", None)

    def _get_connection(self):
        connection = getattr(self.thread_local, "connection", None)
        if connection is None:
            if self.is_shutdown:
                raise Py4JNetworkError("The gateway is shut down")
            sock = socket.create_connection((self.address, self.port))
            sock.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
            connection = ClientServerConnection(sock, self, self.python_server)
            with self.lock:
                self.connections.add(connection)
            self.thread_local.connection = connection
        return connection

    def send_command(self, command):
        connection = self._get_connection()
        if self.java_parameters.enable_memory_management:
            # Java objects Python no longer holds (JavaObject.__del__): let Java drop them first.
            while connection.garbage:
                try:
                    target_id = connection.garbage.popleft()
                except IndexError:
                    break
                connection.send_command(proto.MEMORY_COMMAND_NAME + proto.MEMORY_DEL_SUBCOMMAND_NAME +
                                        target_id + "\n" + proto.END_COMMAND_PART)
        return connection.send_command(command)

    def shutdown(self):
        self.is_shutdown = True
        with self.lock:
            connections = list(self.connections)
            self.connections.clear()
        for connection in connections:
            connection.close()


class PythonServer(object):
    """Accepts Java's connections on the Python port; one serving thread per connection."""

    def __init__(self, java_client, python_parameters):
        self.java_client = java_client
        self.python_parameters = python_parameters
        self.server_socket = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
        self.server_socket.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        self.server_socket.bind((python_parameters.address, python_parameters.port))
        self.server_socket.listen(5)
        self.connections = set()
        self.lock = threading.Lock()
        self.is_shutdown = False
        self.thread = None

    def get_listening_port(self):
        return self.server_socket.getsockname()[1]

    def start(self):
        self.thread = threading.Thread(target=self.run, name="py4j-python-server")
        self.thread.daemon = self.python_parameters.daemonize
        self.thread.start()

    def run(self):
        while not self.is_shutdown:
            try:
                sock, _ = self.server_socket.accept()
            except OSError:
                break
            sock.setsockopt(socket.IPPROTO_TCP, socket.TCP_NODELAY, 1)
            connection = ClientServerConnection(sock, self.java_client, self)
            with self.lock:
                self.connections.add(connection)
            thread = threading.Thread(target=self._serve, args=(connection,), name="py4j-connection")
            thread.daemon = self.python_parameters.daemonize_connections
            thread.start()

    def _serve(self, connection):
        try:
            connection.wait_for_commands()
        finally:
            with self.lock:
                self.connections.discard(connection)

    def shutdown(self):
        self.is_shutdown = True
        try:
            self.server_socket.shutdown(socket.SHUT_RDWR)
        except OSError:
            pass
        self.server_socket.close()
        with self.lock:
            connections = list(self.connections)
            self.connections.clear()
        for connection in connections:
            connection.close()


class ClientServer(object):
    """Python end of a Java py4j.ClientServer: serves python_server_entry_point to Java as its
    entry point and reaches Java through _gateway_client."""

    def __init__(self, java_parameters=None, python_parameters=None, python_server_entry_point=None):
        self.java_parameters = java_parameters or JavaParameters()
        self.python_parameters = python_parameters or PythonParameters()
        self.python_proxy_pool = PythonProxyPool()
        if python_server_entry_point is not None:
            self.python_proxy_pool.put(python_server_entry_point, proto.ENTRY_POINT_OBJECT_ID)
        self._gateway_client = JavaClient(self.java_parameters, self.python_proxy_pool)
        self._python_server = PythonServer(self._gateway_client, self.python_parameters)
        self._gateway_client.python_server = self._python_server
        self._python_server.start()

    def get_callback_server(self):
        return self._python_server

    def shutdown(self):
        self._python_server.shutdown()
        self._gateway_client.shutdown()
