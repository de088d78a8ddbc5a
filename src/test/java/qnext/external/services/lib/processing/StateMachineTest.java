package qnext.external.services.lib.processing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Destroy on a connected machine disconnects first; the component is destroyed once.
 */
public class StateMachineTest {

	@Test
	public void destroyOnAConnectedMachineDestroysTheComponentOnce() {
		int[] destroys = new int[1];
		StateMachine machine = new StateMachine(new BaseComponent() {
			public void destroy() {
				destroys[0]++;
			}
		});
		machine.getConnectHandler().execute(machine);
		assertEquals(State.destroyed, machine.getDestroyHandler().execute(machine));
		assertEquals(1, destroys[0]);
	}
}
