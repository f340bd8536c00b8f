// Stand-in for the driving school's server, used by the tests and by the start (local runs).
package stubserver;

/** One service code of /comm/busService. Returns the reply text (JSON for reads, "OK:..." for writes). */
public interface Command {
    String handle(Request r) throws Exception;
}
