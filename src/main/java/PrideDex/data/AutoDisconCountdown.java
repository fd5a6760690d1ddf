/*
 * Runs a thread that counts down to an automatic disconnect and shows the seconds left in a label.
 * Every half second it checks the dialog's stay-alive flag while holding the dialog's syncSA lock,
 * and stops once that flag is false. When more than respondTime milliseconds have passed since
 * stTime, it clears the flag and sets the dialog's close-connection and finished flags. It does
 * this under the same lock, and only if the flag is still true.
 */
package PrideDex.data;

import java.awt.Label;

class AutoDisconCountdown extends Thread {
	
	private final BIMDataExec.AutoDisconDialog refADD;
	private final long stTime;
	private final long respondTime;
	private final Label tempLabel;

	
	AutoDisconCountdown(BIMDataExec.AutoDisconDialog refADD, long stTime, long respondTime, Label tempLabel) {
		
		this.refADD = refADD;
		this.stTime = stTime;
		this.respondTime = respondTime;
		this.tempLabel = tempLabel;
	}

	@Override
	public void run() {
		
        long secondsLeft = 0;
        while ( true ) {

            synchronized( refADD.syncSA ) {

                if ( !refADD.isStayAlive() )
                    break;
            }

            try {

                // Any exception from sleep, including an interrupt, is ignored, so the loop only
                // ends through the stay-alive flag or the timeout.
                Thread.sleep( 500 );
            } catch ( Exception xx ) {}

            {
                long nowTime = System.currentTimeMillis();

                if ( ( nowTime - stTime ) > respondTime ) {

                    synchronized( refADD.syncSA ) {
                        // The flag is checked again under the lock, so the close and finished
                        // flags are set only if the flag was not cleared since the check at the
                        // top of the loop.
                        if ( refADD.isStayAlive() ) {

                            refADD.setStayAlive(false);

                            refADD.setCloseConBo(true);
                            refADD.setFinished(true);
                            break;

                        }
                    }
                }

                // remaining seconds until the automatic disconnect
                secondsLeft = ( respondTime - ( nowTime - stTime ) ) / 1000;

                // For example, respondTime = 60000 with 15500 ms elapsed shows 44. Integer division
                // rounds down.
                tempLabel.setText( String.valueOf( secondsLeft ) );
            }
        }
	}
}
