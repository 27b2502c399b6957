/*
 * Calls the app's Retrofit interfaces through the shared instance from RequestRetrofit.INSTANCE
 * and checks the decoded entities against the server's data. Read calls send a body built by
 * pedido, a user id plus a fresh key from GerarChaveAutenticacao. For write calls the test also
 * checks, through servidor.recebidos, that the exact JSON body reached the expected path. Each
 * call runs synchronously with execute, so no waiting is needed.
 */
package com.evlato.eagle.eagleapp.Service.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Error400;
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.EventosAppErro;
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.ItensRotas;
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Justificativas;
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.Rotas;
import com.evlato.eagle.eagleapp.Service.Retrofit.Entity.RotasItensRotasJustificativas;
import com.evlato.eagle.eagleapp.Service.Retrofit.Interface.BilhetesUpdate;
import com.evlato.eagle.eagleapp.Service.Retrofit.Interface.Error400Interface;
import com.evlato.eagle.eagleapp.Service.Retrofit.Interface.EventosAppErroInterface;
import com.evlato.eagle.eagleapp.Service.Retrofit.Interface.IgnicaoUpdate;
import com.evlato.eagle.eagleapp.Service.Retrofit.Interface.JustificativasInterfaceRetrofit;
import com.evlato.eagle.eagleapp.Service.Retrofit.Interface.RotasItensRotasJustificativasRetrofit;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Servidor;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import stub.backend.BackendServer;

/** The Retrofit clients, built by RequestRetrofit, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClientesRetrofitTest {

    private BackendServer servidor;
    /**
     * Taken from RequestRetrofit before each test, after the server is started.
     */
    private Retrofit retrofit;

    @Before
    public void setUp() {
        servidor = Servidor.iniciar();
        retrofit = RequestRetrofit.INSTANCE.getRetrofit();
    }

    private static JsonObject pedido(int usuario) {
        JsonObject json = new JsonObject();
        json.addProperty("idusuarioapp", usuario);
        // A new key is generated for each request body.
        json.addProperty("token", new GerarChaveAutenticacao().gerarChave());
        return json;
    }

    private static JsonObject json(String texto) {
        return JsonParser.parseString(texto).getAsJsonObject();
    }

    @Test
    public void rotasDoMotoristaEJustificativasDoRastreadorNoMesmoCaminho() throws IOException {
        // execute runs the call on the test thread and body() is the decoded entity; a null body
        // would fail the test at its first use.
        RotasItensRotasJustificativas tudo = retrofit.create(RotasItensRotasJustificativasRetrofit.class)
                .getAllInfo(pedido(2001)).execute().body();

        // The second route of driver 2001; its exit and return points are checked by their
        // external codes.
        Rotas rota = tudo.getRotas().get(1);
        assertEquals(Arrays.asList("9002", "P", "MLZ-4821", "2026-12-17"),
                Arrays.asList(String.valueOf(rota.getRocodigo()), rota.getRostatus(), rota.getRoplaca(), rota.getRodata()));
        assertEquals(Arrays.asList("10001", "10002"),
                Arrays.asList(rota.getPonto_saida().getPocodigoexterno(), rota.getPonto_retorno().getPocodigoexterno()));
        assertEquals(7, tudo.getItensRotas().size());
        ItensRotas item = tudo.getItensRotas().get(2);
        // The third item of all routes, read field by field in one list so a single assertion
        // shows every mismatch.
        assertEquals(Arrays.asList(90013, 9001, 8102, 3, 1, 10), Arrays.asList(item.getIrcodigo(), item.getIrrota(),
                item.getIrponto(), item.getIrordem(), item.getIrjustificativa(), item.getIrcliente()));
        assertEquals(Arrays.asList("P", "11002", "MLZ-4821", "6.20", "1340.00"), Arrays.asList(item.getIrstatus(),
                item.getIrcodigoexterno(), item.getIrplaca(), item.getIrcubagem(), item.getIrpeso()));
        assertEquals(4, tudo.getJustificativas().size());

        // The tracker user 1001 gets the justifications of the same client, code 10, through a
        // separate interface.
        ArrayList<Justificativas> doRastreador = retrofit.create(JustificativasInterfaceRetrofit.class)
                .getAllJustificativas(pedido(1001)).execute().body();
        List<String> descricoes = new ArrayList<>();
        // Code, description and client joined into one string per row, so order and content are
        // checked together.
        for (Justificativas j : doRastreador) descricoes.add(j.getJucodigo() + " " + j.getJudescricao() + " " + j.getJucliente());
        assertEquals(Arrays.asList("1 Cliente ausente 10", "2 Estabelecimento fechado 10",
                "3 Mercadoria recusada pelo cliente 10", "4 Endereço não localizado 10"), descricoes);
    }

    @Test
    public void bilhetesEIgnicaoChegamAoServidor() throws IOException {
        JsonObject bilhetes = json("{\"bilhetes\":[{\"biplaca\":\"MLZ-4821\",\"bivelocidade\":64},{\"biplaca\":\"MLZ-4821\",\"bivelocidade\":0}]}");
        // The answer counts the two records sent.
        assertEquals("2 registro(s) armazenado(s)",
                retrofit.create(BilhetesUpdate.class).bilhetesUpdate(bilhetes).execute().body().getResponse());
        // recebidos lists the bodies that arrived on the path; a one-element list equal to the
        // sent object means it was sent once, unchanged.
        assertEquals(Arrays.asList(bilhetes), servidor.recebidos("/api/bilhetes/updateBilhetes"));

        JsonObject ignicao = json("{\"veplaca\":\"MLZ-4821\",\"biignicao\":0}");
        assertEquals("1 registro(s) armazenado(s)",
                retrofit.create(IgnicaoUpdate.class).ignicaoUpdate(ignicao).execute().body().getResponse());
        assertEquals(Arrays.asList(ignicao), servidor.recebidos("/api/bilhetes/updateIgnicaoVeiculo"));
    }

    @Test
    public void eventosEErrosDoAppVoltamComoSuasEntidades() throws IOException {
        JsonObject erro = json("{\"eapsizeeasinc\":3,\"eapusuarioapp\":\"2001\",\"eaperro\":\"timeout\",\"eapdataerro\":\"2026-12-18 10:00:00\"}");
        // The saved entity comes back with code 1 given by the server and the other fields echoed.
        EventosAppErro salvo = retrofit.create(EventosAppErroInterface.class).saveErro(erro).execute().body();
        assertEquals(Arrays.asList("1", "3", "2001", "timeout", "2026-12-18 10:00:00"), Arrays.asList(String.valueOf(salvo.getEapcodigo()),
                String.valueOf(salvo.getEapsizeeasinc()), salvo.getEapusuarioapp(), salvo.getEaperro(), salvo.getEapdataerro()));

        JsonObject eventos = new JsonObject();
        JsonArray lista = new JsonArray();
        lista.add(json("{\"codigo_evento\":14}"));
        lista.add(json("{\"codigo_evento\":16}"));
        eventos.add("eventos", lista);
        Error400 resposta = retrofit.create(Error400Interface.class).eventosResponseSave(eventos).execute().body();
        // The events call decodes into Error400; status true and a message counting two events
        // mean the insert succeeded.
        assertTrue(resposta.getStatus());
        assertEquals("2 evento(s) inserido(s)", resposta.getMessage());
        assertEquals(Arrays.asList(eventos), servidor.recebidos("/api/eventos/inserir_eventos_app"));
    }
}
