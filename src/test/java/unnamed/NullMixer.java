/*
 * Offers one mixer, described by INFO, whose proxy answers every Mixer and Clip call by its return
 * type: getLine gives back the proxy itself, booleans are true, int, long and float results zero,
 * getMixerInfo gives INFO and anything else null.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** Test audio: with no sound device, a mixer whose clips take the sound and play nothing, so that the game's players load. */
public class NullMixer extends MixerProvider implements InvocationHandler {
    static final Mixer.Info INFO = new Mixer.Info("null", "test", "no sound device", "1") {};

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        // The proxy implements both interfaces so that getLine can return it as a Clip.
        return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] { Mixer.class, Clip.class }, this);
    }

    public Object invoke(Object line, Method m, Object[] args) {
        Class r = m.getReturnType();
        if (m.getName().equals("getLine"))
            return line;
        if (r == boolean.class)
            return Boolean.TRUE;
        if (r == int.class)
            return new Integer(0);
        if (r == long.class)
            return new Long(0);
        if (r == float.class)
            return new Float(0);
        return m.getName().equals("getMixerInfo") ? INFO : null;
    }
}
