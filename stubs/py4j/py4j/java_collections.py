# Stand-in for py4j.java_collections (Python side of Py4J 0.10.9.7): Java lists, maps, sets and
# arrays that Java returns, used like Python ones, and ListConverter/MapConverter, which build a
# java.util.ArrayList/HashMap from a Python list/dict (also the gateway's automatic conversion of
# arguments). See py4j/__init__.py.
from py4j import protocol as proto
from py4j.java_gateway import JavaClass, JavaObject


def _index(index, size):
    if index < 0:
        index += size
    if index < 0 or index >= size:
        raise IndexError("list index out of range")
    return index


class JavaList(JavaObject):
    """A java.util.List."""

    def __len__(self):
        return self.size()

    def __iter__(self):
        for i in range(self.size()):
            yield self.get(i)

    def __getitem__(self, key):
        size = self.size()
        if isinstance(key, slice):
            return [self.get(i) for i in range(*key.indices(size))]
        return self.get(_index(key, size))

    def __setitem__(self, key, value):
        self.set(_index(key, self.size()), value)

    def __delitem__(self, key):
        self.remove(_index(key, self.size()))

    def __contains__(self, value):
        return self.contains(value)

    def append(self, value):
        self.add(value)

    def extend(self, values):
        for value in values:
            self.add(value)

    def __eq__(self, other):
        if isinstance(other, (list, tuple)):
            return list(self) == list(other)
        return JavaObject.__eq__(self, other)

    __hash__ = JavaObject.__hash__

    def __str__(self):
        return str(list(self))

    def __repr__(self):
        return repr(list(self))


class JavaArray(JavaObject):
    """A Java array (py4j.commands.ArrayCommand)."""

    def __len__(self):
        answer = self._gateway_client.send_command("a\ne\n" + self._target_id + "\n" + proto.END_COMMAND_PART)
        return proto.get_return_value(answer, self._gateway_client)

    def __getitem__(self, key):
        size = len(self)
        if isinstance(key, slice):
            return [self[i] for i in range(*key.indices(size))]
        command = "a\ng\n" + self._target_id + "\n" + \
            proto.get_command_part(_index(key, size)) + proto.END_COMMAND_PART
        return proto.get_return_value(self._gateway_client.send_command(command), self._gateway_client)

    def __iter__(self):
        for i in range(len(self)):
            yield self[i]

    def __str__(self):
        return str(list(self))

    def __repr__(self):
        return repr(list(self))


class JavaSet(JavaObject):
    """A java.util.Set."""

    def __len__(self):
        return self.size()

    def __iter__(self):
        return iter(self.iterator())

    def __contains__(self, value):
        return self.contains(value)

    def __str__(self):
        return str(set(self))

    def __repr__(self):
        return repr(set(self))


class JavaMap(JavaObject):
    """A java.util.Map."""

    def __len__(self):
        return self.size()

    def __getitem__(self, key):
        if not self.containsKey(key):
            raise KeyError(key)
        return self.get(key)

    def __setitem__(self, key, value):
        self.put(key, value)

    def __delitem__(self, key):
        self.remove(key)

    def __contains__(self, key):
        return self.containsKey(key)

    def __iter__(self):
        return iter(self.keySet())

    def keys(self):
        return list(self.keySet())

    def values(self):
        return [self.get(key) for key in self.keySet()]

    def items(self):
        return [(key, self.get(key)) for key in self.keySet()]

    def __str__(self):
        return str(dict(self.items()))

    def __repr__(self):
        return repr(dict(self.items()))


class ListConverter(object):
    """Python list/tuple -> java.util.ArrayList."""

    def can_convert(self, obj):
        return isinstance(obj, (list, tuple))

    def convert(self, obj, gateway_client):
        java_list = JavaClass("java.util.ArrayList", gateway_client)()
        for element in obj:
            java_list.add(element)
        return java_list


class MapConverter(object):
    """Python dict -> java.util.HashMap."""

    def can_convert(self, obj):
        return isinstance(obj, dict)

    def convert(self, obj, gateway_client):
        java_map = JavaClass("java.util.HashMap", gateway_client)()
        for key, value in obj.items():
            java_map.put(key, value)
        return java_map


class SetConverter(object):
    """Python set -> java.util.HashSet."""

    def can_convert(self, obj):
        return isinstance(obj, (set, frozenset))

    def convert(self, obj, gateway_client):
        java_set = JavaClass("java.util.HashSet", gateway_client)()
        for element in obj:
            java_set.add(element)
        return java_set


proto.OUTPUT_CONVERTER[proto.LIST_TYPE] = lambda value, client: JavaList(value, client)
proto.OUTPUT_CONVERTER[proto.ARRAY_TYPE] = lambda value, client: JavaArray(value, client)
proto.OUTPUT_CONVERTER[proto.SET_TYPE] = lambda value, client: JavaSet(value, client)
proto.OUTPUT_CONVERTER[proto.MAP_TYPE] = lambda value, client: JavaMap(value, client)
