/*
 * Background thread that reads config and, when enabled, extras through Connectivity. It records
 * each result in LoadState's static flags (1 read, 0 failed) and advances LoadState's stage after
 * each read.
 */
package unnamed;

final class LoaderThread extends Thread
{
	LoaderThread(LoadState loadState) {}

	public final void run()
	{
		try
		{
			if(!Connectivity.isReady())
			{
				Connectivity.init();
			}
			boolean confReadOK = false;
			if (Connectivity.isAvailable())
			{
				confReadOK = Connectivity.read(LoadState.getConfig());
				// Both config reads must succeed, so a failed store read clears the flag even when
				// the first read worked.
				if (!Connectivity.readFrom(Connectivity.getStore(), LoadState.getConfig())) { confReadOK = false; }
				Connectivity.close();
				LoadState.configState = (confReadOK) ? 1 : 0;
				LoadState.getInstance().setStage(1);

				if(Flags.loadExtras)
				{
					try
					{
						if(!Connectivity.isReady())
						{
							Connectivity.init();
						}
						LoadState.extrasState = Connectivity.read(LoadState.getExtras()) ? 1 : 0;
						LoadState.getInstance().setStage(2);
					} catch(Exception ex)	{
						LoadState.extrasState = 0;
						ex.printStackTrace();
					} finally {
						Connectivity.close();
					}
				}
				// Returning here skips the plain config read below, which runs only when
				// Connectivity is not available.
				return;
			}
			confReadOK = Connectivity.read(LoadState.getConfig());
			LoadState.configState = (confReadOK) ? 1 : 0;
			LoadState.getInstance().setStage(1);
		} catch(Exception ex)	{
			// Any exception marks config as failed, and no stage is set on this path.
			LoadState.configState = 0;
			ex.printStackTrace();
		}
	}
}
