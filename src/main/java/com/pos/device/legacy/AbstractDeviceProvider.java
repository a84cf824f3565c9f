/*
 * Lazily builds the status listener and PIN-key holder for readers on this base. Each getter
 * creates its inner-class object on the first call, keeps it in an inherited field and returns
 * that same object afterwards. On each status update the listener sends a fixed display-control
 * command and reports through a handler that wraps the caller's callback.
 */
package com.pos.device.legacy;

import com.zalratec.core.PinKeyHolder;
import com.zalratec.core.StatusListener;
import com.zalratec.core.callback.CommandCallback;
import com.gardatia.data.CommandType;

abstract class AbstractDeviceProvider extends DeviceManager
{
	@Override
	public StatusListener getStatusListener()
	{
		if(cardReader==null)
			cardReader=new CommandSenderImpl(this);
		return cardReader;
	}

	@Override
	public PinKeyHolder getPinKeyHolder()
	{
		if(secureModule==null)
			secureModule=new SessionHandlerImpl(this);
		return secureModule;
	}

	/**
	 * Implementation of {@code StatusListener} interface.
	 */
	protected class CommandSenderImpl implements StatusListener
	{
        private AbstractLandiReader owner;

        public CommandSenderImpl(AbstractLandiReader owner)
        {
            this.owner=owner;
        }
        @Override
        public void onStatusUpdate(CommandCallback callback)
        {
            // A fresh handler is made for each update, so every callback gets its own response
            // path.
            CommandHandler handler=new CommandHandler(callback);

            new CardReaderCommand(CommandType.DisplayControl,
								  "FF0400FE0000",
                    timeout).openAndSend(isInactive(),owner,handler);
        }
    }

	/**
	 * Subclass of {@code PinKeyHolder} bound to the owning reader.
	 */
	protected class SessionHandlerImpl extends PinKeyHolder
	{
		private final AbstractLandiReader device;

		SessionHandlerImpl(final AbstractLandiReader device)
		{
			this.device = device;
		}
	}
}
