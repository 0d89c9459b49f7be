# Stand-in for the Python package py4j (the Python side of Py4J 0.10.9.7, whose Java side,
# net.sf.py4j:py4j, the root pom pins), which no registry we reach serves. Only the modules and
# members that 035's py4jServer.py uses: py4j.clientserver (ClientServer, JavaParameters,
# PythonParameters), py4j.java_collections (ListConverter, MapConverter) and py4j.java_gateway
# (JavaClass), with the objects they hand out (Java objects, lists, maps, Java exceptions).
# py4j.protocol speaks the Java side's line protocol (py4j.Protocol and py4j.commands.*).
