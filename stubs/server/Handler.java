/*
 * Stand-in for the vendor's CRM server (not the real server): a command handler of the local
 * replacement server in stubs/server.
 */
package server;

/**
 * Answers one Up command. Registered with {@link CrmServer#register(String, Handler)}.
 */
public interface Handler {
	/**
	 * @param req the decoded command (its Up name, data, JSON body and caller)
	 * @return the reply; {@link Reply#json(Object)} answers with the command's own Dn name
	 * @throws Exception any exception is answered with {@link Reply#error(String)}
	 */
	Reply handle(Request req) throws Exception;
}
