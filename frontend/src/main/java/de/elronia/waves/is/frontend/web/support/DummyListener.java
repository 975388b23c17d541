/*
 * A phase listener for every JSF lifecycle phase that prints the phase id to standard output just
 * before and just after that phase runs.
 */
package de.elronia.waves.is.frontend.web.support;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

public class DummyListener implements PhaseListener {

    private static final long serialVersionUID = 3717672205564596733L;

    /**
     * ANY_PHASE makes JSF call both methods around each phase, not only one.
     */
    public PhaseId getPhaseId() {
        return PhaseId.ANY_PHASE;
    }

    public void beforePhase(PhaseEvent event) {
        System.out.println("beforePhase" + " " + event.getPhaseId().toString());
    }

    public void afterPhase(PhaseEvent event) {
        System.out.println("afterPhase" + " " + event.getPhaseId().toString());
    }

}
