package welnovio.client;

import java.util.Vector;

/** A configured command: the values of its arguments, in order. */
public class ConfigCommand extends Vector {
}
