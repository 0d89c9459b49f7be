# Stand-in for py4j.java_gateway (Python side of Py4J 0.10.9.7): JavaClass (static methods and
# constructors of a Java class by its full name), JavaObject and JavaMember (methods of an object
# Java returned). Calls go through the gateway client of py4j.clientserver. See py4j/__init__.py.
from py4j import protocol as proto
from py4j.protocol import get_command_part, get_return_value


def _build_args(gateway_client, args):
    converted = []
    for arg in args:
        for converter in gateway_client.converters:
            if converter.can_convert(arg):
                arg = converter.convert(arg, gateway_client)
                break
        converted.append(arg)
    return converted


class JavaMember(object):
    """A method of a Java object (target: its id) or a static method (target: z:<class>)."""

    def __init__(self, name, container, target_id, gateway_client):
        # container keeps the object alive while its method is called (obj.a().b()); the object
        # does not keep its members, so no cycle delays its release.
        self.name = name
        self.container = container
        self.target_id = target_id
        self.gateway_client = gateway_client
        self.command_header = self.target_id + "\n" + self.name + "\n"

    def __call__(self, *args):
        args = _build_args(self.gateway_client, args)
        command = proto.CALL_COMMAND_NAME + self.command_header + \
            "".join(get_command_part(arg, self.gateway_client.python_proxy_pool) for arg in args) + \
            proto.END_COMMAND_PART
        answer = self.gateway_client.send_command(command)
        return get_return_value(answer, self.gateway_client, self.target_id, self.name)


class JavaObject(object):
    """A Java object that Java handed out; its methods are called by name."""

    def __init__(self, target_id, gateway_client):
        self._target_id = target_id
        self._gateway_client = gateway_client
        # The connection the object came on: Java is told on it to let the object go.
        self._connection = gateway_client.get_thread_connection()

    def _get_object_id(self):
        return self._target_id

    def __getattr__(self, name):
        if name.startswith("__") and name.endswith("__"):
            raise AttributeError(name)
        return JavaMember(name, self, self._target_id, self._gateway_client)

    def __eq__(self, other):
        if other is None:
            return False
        if isinstance(other, JavaObject):
            return self._target_id == other._target_id or self.equals(other)
        return False

    def __ne__(self, other):
        return not self.__eq__(other)

    def __hash__(self):
        return self.hashCode()

    def __str__(self):
        return self.toString()

    def __repr__(self):
        return "JavaObject id=" + self._target_id

    def __del__(self):
        # Java keeps each object it handed out until told to let it go (py4j.commands.MemoryCommand).
        try:
            if self._connection is not None:
                self._connection.garbage.append(self._target_id)
        except Exception:
            pass


class JavaClass(object):
    """A Java class by its full name: Class.method(...) calls a static method, Class(...) a constructor."""

    def __init__(self, fqn, gateway_client):
        self._fqn = fqn
        self._gateway_client = gateway_client
        self._methods = {}

    def __getattr__(self, name):
        if name.startswith("__") and name.endswith("__"):
            raise AttributeError(name)
        if name not in self._methods:
            self._methods[name] = JavaMember(name, None, proto.STATIC_PREFIX + self._fqn, self._gateway_client)
        return self._methods[name]

    def __call__(self, *args):
        args = _build_args(self._gateway_client, args)
        command = proto.CONSTRUCTOR_COMMAND_NAME + self._fqn + "\n" + \
            "".join(get_command_part(arg, self._gateway_client.python_proxy_pool) for arg in args) + \
            proto.END_COMMAND_PART
        answer = self._gateway_client.send_command(command)
        return get_return_value(answer, self._gateway_client, None, self._fqn)

    def __repr__(self):
        return "<py4j.java_gateway.JavaClass {0}>".format(self._fqn)


class JavaIterator(JavaObject):
    """A java.util.Iterator as a Python iterator."""

    def __iter__(self):
        return self

    def __next__(self):
        if not self.hasNext():
            raise StopIteration()
        return self.next()


proto.OUTPUT_CONVERTER[proto.REFERENCE_TYPE] = lambda value, client: JavaObject(value, client)
proto.OUTPUT_CONVERTER[proto.ITERATOR_TYPE] = lambda value, client: JavaIterator(value, client)
