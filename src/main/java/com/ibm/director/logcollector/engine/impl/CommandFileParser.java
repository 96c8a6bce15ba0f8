package com.ibm.director.logcollector.engine.impl;

import com.ibm.director.logcollector.engine.CollectorException;
import com.ibm.director.logcollector.engine.ICollectorCommand;
import com.ibm.director.logcollector.engine.impl.command.CopyFile;
import com.ibm.director.logcollector.engine.impl.command.InvokeCommand;
import com.ibm.director.logcollector.engine.impl.command.InvokeJavaClass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a collector file into its commands, in the order they are written:
 * <pre>
 * &lt;collector basedir="..." ostype="..."&gt;
 *   &lt;copy file="path, folder or wildcard" target="entry name"/&gt;
 *   &lt;command name="program" args="arguments" output="entry name of its output"
 *            require_active_server="true|false" file="a file it writes" target="entry name"/&gt;
 *   &lt;class name="collector class" require_active_server="true|false"/&gt;
 * &lt;/collector&gt;
 * </pre>
 * basedir and ostype may also be given on a command, which then overrides the collector's. An
 * attribute that is not given is empty.
 */
public class CommandFileParser {

    private static final String BASEDIR = "basedir";
    private static final String OSTYPE = "ostype";
    private static final String REQUIRE_ACTIVE_SERVER = "require_active_server";

    private final String commandFile;

    public CommandFileParser(String commandFile) {
        this.commandFile = commandFile;
    }

    public List<ICollectorCommand> parse() throws CollectorException {
        Element root;
        try {
            // A missing file or malformed XML becomes a CollectorException carrying the parser's
            // message.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(commandFile)).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new CollectorException(e);
        }
        List<ICollectorCommand> commands = new ArrayList<ICollectorCommand>();
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Only direct element children are commands. Text, whitespace and comments are
            // skipped, and elements nested inside a command are never read.
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) nodes.item(i);
            // Read for every tag. An absent value, or anything other than "true" (case ignored),
            // gives false. A copy never uses it.
            boolean requireServer = Boolean.parseBoolean(element.getAttribute(REQUIRE_ACTIVE_SERVER));
            ICollectorCommand command;
            switch (element.getTagName()) {
            case "copy":
                command = new CopyFile(element.getAttribute("file"), element.getAttribute("target"));
                break;
            case "command":
                command = new InvokeCommand(element.getAttribute("name"), element.getAttribute("args"),
                    element.getAttribute("output"), requireServer, element.getAttribute("file"),
                    element.getAttribute("target"), false);
                break;
            case "class":
                command = new InvokeJavaClass(element.getAttribute("name"), requireServer);
                break;
            default:
                // One unknown tag fails the whole file, so none of its commands run.
                throw new CollectorException("Unknown command <" + element.getTagName() + "> in " + commandFile);
            }
            // hasAttribute separates basedir="" on a command, which clears the collector's value,
            // from no basedir at all, which inherits it.
            command.setBaseDirectory(element.hasAttribute(BASEDIR) ? element.getAttribute(BASEDIR) : root.getAttribute(BASEDIR));
            // The same rule applies to ostype. An empty ostype on a command makes it run
            // everywhere, even when the collector names a system.
            command.setOSType(element.hasAttribute(OSTYPE) ? element.getAttribute(OSTYPE) : root.getAttribute(OSTYPE));
            commands.add(command);
        }
        // Empty when the root has no child elements.
        return commands;
    }
}
