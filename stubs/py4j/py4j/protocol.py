# Stand-in for py4j.protocol (Python side of Py4J 0.10.9.7): the line protocol of the Java side
# (constants of py4j.Protocol and py4j.commands.*), typed command parts both ways, and the errors
# a call into Java raises. See py4j/__init__.py.
import base64
from decimal import Decimal

# Command names (py4j.commands.*)
CALL_COMMAND_NAME = "c\n"
CONSTRUCTOR_COMMAND_NAME = "i\n"
MEMORY_COMMAND_NAME = "m\n"
MEMORY_DEL_SUBCOMMAND_NAME = "d\n"
EXCEPTION_COMMAND_NAME = "p\n"
GARBAGE_COLLECT_PROXY_COMMAND_NAME = "g"
CALL_PROXY_COMMAND_NAME = "c"
END = "e"
END_COMMAND_PART = END + "\n"

# Types of command parts (py4j.Protocol)
BYTES_TYPE = "j"
INTEGER_TYPE = "i"
LONG_TYPE = "L"
BOOLEAN_TYPE = "b"
DOUBLE_TYPE = "d"
DECIMAL_TYPE = "D"
STRING_TYPE = "s"
REFERENCE_TYPE = "r"
LIST_TYPE = "l"
SET_TYPE = "h"
ARRAY_TYPE = "t"
MAP_TYPE = "a"
ITERATOR_TYPE = "g"
NULL_TYPE = "n"
PYTHON_PROXY_TYPE = "f"
PACKAGE_TYPE = "p"
CLASS_TYPE = "c"
METHOD_TYPE = "m"
NO_MEMBER = "o"
VOID_TYPE = "v"

RETURN_MESSAGE = "!"
SUCCESS = "y"
ERROR = "x"
FATAL_ERROR = "z"

ENTRY_POINT_OBJECT_ID = "t"
STATIC_PREFIX = "z:"

SUCCESS_PACKAGE = RETURN_MESSAGE + SUCCESS
ERROR_RETURN_MESSAGE = RETURN_MESSAGE + ERROR + "\n"

JAVA_MAX_INT = 2147483647
JAVA_MIN_INT = -2147483648

# Type character of a returned part -> function(value, gateway_client); java_gateway and
# java_collections add the object types.
OUTPUT_CONVERTER = {
    NULL_TYPE: lambda value, client: None,
    VOID_TYPE: lambda value, client: None,
    BOOLEAN_TYPE: lambda value, client: value.lower() == "true",
    INTEGER_TYPE: lambda value, client: int(value),
    LONG_TYPE: lambda value, client: int(value),
    DOUBLE_TYPE: lambda value, client: float(value),
    DECIMAL_TYPE: lambda value, client: Decimal(value),
    STRING_TYPE: lambda value, client: unescape_new_line(value),
    BYTES_TYPE: lambda value, client: base64.b64decode(value),
}


class Py4JError(Exception):
    """An error of the bridge or of a call into Java."""


class Py4JNetworkError(Py4JError):
    """The connection to the other side failed."""


class Py4JJavaError(Py4JError):
    """A Java method called from Python threw; java_exception is the Java Throwable."""

    def __init__(self, msg, java_exception):
        super(Py4JJavaError, self).__init__(msg, java_exception)
        self.errmsg = msg
        self.java_exception = java_exception

    def __str__(self):
        # The Java stack trace, asked for over the connection like the real package does.
        client = self.java_exception._gateway_client
        command = EXCEPTION_COMMAND_NAME + REFERENCE_TYPE + self.java_exception._target_id + "\n" + END_COMMAND_PART
        try:
            trace = get_return_value(client.send_command(command), client)
        except Exception:
            trace = "(stack trace not available)"
        return "{0}: {1}".format(self.errmsg, trace)


def escape_new_line(text):
    # as py4j.StringUtil.escape: backslash, CR and LF
    return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")


def unescape_new_line(text):
    # as py4j.StringUtil.unescape
    out = []
    escaping = False
    for ch in text:
        if escaping:
            out.append("\n" if ch == "n" else "\r" if ch == "r" else ch)
            escaping = False
        elif ch == "\\":
            escaping = True
        else:
            out.append(ch)
    return "".join(out)


def encode_float(value):
    # repr gives nan, inf and -inf, the names py4j.Protocol.getDouble reads
    return repr(value)


def is_python_proxy(parameter):
    java = getattr(parameter, "Java", None)
    return java is not None and hasattr(java, "implements")


def get_command_part(parameter, python_proxy_pool=None):
    """One typed argument or return value, as py4j.Protocol.getObject reads it, with its newline."""
    if parameter is None:
        part = NULL_TYPE
    elif isinstance(parameter, bool):
        part = BOOLEAN_TYPE + ("true" if parameter else "false")
    elif isinstance(parameter, Decimal):
        part = DECIMAL_TYPE + str(parameter)
    elif isinstance(parameter, int):
        part = (INTEGER_TYPE if JAVA_MIN_INT <= parameter <= JAVA_MAX_INT else LONG_TYPE) + str(parameter)
    elif isinstance(parameter, float):
        part = DOUBLE_TYPE + encode_float(parameter)
    elif isinstance(parameter, (bytes, bytearray)):
        part = BYTES_TYPE + base64.b64encode(bytes(parameter)).decode("ascii")
    elif isinstance(parameter, str):
        part = STRING_TYPE + escape_new_line(parameter)
    elif is_python_proxy(parameter):
        part = PYTHON_PROXY_TYPE + python_proxy_pool.put(parameter)
        for interface in parameter.Java.implements:
            part += ";" + interface
    elif hasattr(parameter, "_get_object_id"):
        part = REFERENCE_TYPE + parameter._get_object_id()
    else:
        raise Py4JError("A Python {0} cannot be passed to Java (no converter for it)".format(
            type(parameter).__name__))
    return part + "\n"


def get_return_value(answer, gateway_client, target_id=None, name=None):
    """Value of an answer from Java (the line after '!'); raises for an error answer."""
    if is_error(answer):
        if len(answer) > 1 and answer[1] == REFERENCE_TYPE:
            java_exception = OUTPUT_CONVERTER[REFERENCE_TYPE](answer[2:], gateway_client)
            raise Py4JJavaError("An error occurred while calling {0}{1}{2}.\n".format(
                target_id, "." if name else "", name or ""), java_exception)
        trace = unescape_new_line(answer[2:]) if len(answer) > 1 and answer[1] == STRING_TYPE else answer[1:]
        raise Py4JError("An error occurred while calling {0}{1}{2}. Trace:\n{3}\n".format(
            target_id, "." if name else "", name or "", trace))
    if len(answer) < 2:
        raise Py4JError("Answer from Java side is empty")
    return get_object(answer[1:], gateway_client)


def is_error(answer):
    return len(answer) == 0 or answer[0] != SUCCESS


def get_object(part, gateway_client):
    """Value of one typed part (type character and value, no newline)."""
    kind = part[0]
    if kind not in OUTPUT_CONVERTER:
        raise Py4JError("Unknown type in the answer from Java: " + part)
    return OUTPUT_CONVERTER[kind](part[1:], gateway_client)
