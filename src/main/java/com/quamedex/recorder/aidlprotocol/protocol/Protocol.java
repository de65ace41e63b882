/*
 * Base for message parsers: parsingProtocol delegates to the subclass's parsingProtocolImp, which
 * delivers decoded commands to the ProtocolIface set here.
 */
package com.quamedex.recorder.aidlprotocol.protocol;

import com.quamedex.recorder.aidlprotocol.iface.ProtocolIface;

public abstract class Protocol {
    ProtocolIface protocolIface;
    public void parsingProtocol(String content){
        parsingProtocolImp(content);
    }
    public  abstract void parsingProtocolImp(String content);
    /**
     * Must be called before parsing; ProtocolSpeech drops messages while this is null.
     */
    public void setOnProtocolIface(ProtocolIface protocolIface){
        this.protocolIface = protocolIface;
    }
}
