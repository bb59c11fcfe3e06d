/*
 * Sits in a Netty channel pipeline and passes every inbound and outbound packet through the
 * protocol's onPacketInAsync and onPacketOutAsync hooks. It forwards whatever the hook returns in
 * place of the original. During login it also records the channel in the protocol's channelLookup
 * map, under the name from the login-start packet's game profile. The player handed to both hooks
 * is this handler's volatile player field, which is null until something assigns it.
 */
package org.renvaro.utils.network;

import com.mojang.authlib.GameProfile;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.util.logging.Level;

import org.bukkit.entity.Player;

final class TinyPacketHandler extends ChannelDuplexHandler {

	private TinyProtocol protocol;
	
	TinyPacketHandler(TinyProtocol protocol) {
		super();
		this.protocol = protocol;
	}
	
	@Override
	public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		final Channel channel = ctx.channel();
				
		// Remember which channel belongs to which player name during login
		if (TinyProtocol.loginStartPacketClass.isInstance(msg)) {
			GameProfile profile = null;
			try {
				profile = (GameProfile) TinyProtocol.getGameProfileHandle.invoke(msg);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			protocol.channelLookup.put(profile.getName(), channel);
		}
					
		// If the hook throws, msg is never reassigned, so the original packet is passed on
		// unchanged.
		try {
			msg = protocol.onPacketInAsync(player, channel, msg);
		} catch (Exception e) {
			protocol.plugin.getLogger().log(Level.SEVERE, "Error in onPacketInAsync().", e);
		}
				
		// A null from the hook drops the inbound packet instead of passing it down the pipeline.
		if (msg != null)
			super.channelRead(ctx, msg);
	}

	@Override
	public final void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
		try {
			msg = protocol.onPacketOutAsync(player, ctx.channel(), msg);
		} catch (Exception e) {
			protocol.plugin.getLogger().log(Level.SEVERE, "Error in onPacketOutAsync().", e);
		}
		// A null from the outbound hook means the packet is never written and the promise is left
		// untouched here.
		if (msg != null)
			super.write(ctx, msg, promise);
	}
	
	/**
	 * The player bound to this channel.
	 */
	public volatile Player player;
}
