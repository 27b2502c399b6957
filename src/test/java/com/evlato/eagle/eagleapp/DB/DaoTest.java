package com.evlato.eagle.eagleapp.DB;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlato.eagle.eagleapp.DB.DAO.*;
import com.evlato.eagle.eagleapp.Model.*;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Each DAO against DatabaseHelper's real schema. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private Context ctx;
    private DaoGeoPoint daoGeo;

    /** The shared helper outlives a test: each test starts from a new, empty file. */
    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ctx.deleteDatabase("db_eagle_app");
        daoGeo = new DaoGeoPoint(ctx);
    }

    /** The fields read back, in one line. */
    private static String campos(Object... valores) {
        StringBuilder sb = new StringBuilder();
        for (Object v : valores) sb.append(sb.length() > 0 ? "|" : "").append(v);
        return sb.toString();
    }

    /** Stores points as AtualizarPontosService builds them and gives back what was stored. */
    private List<GeoPoint> guardarPontos(GeoPoint... pontos) {
        daoGeo.addGeoPoint(asList(pontos));
        List<GeoPoint> guardados = new ArrayList<>();
        for (GeoPoint p : pontos) guardados.add(daoGeo.findByPontCode(p.getPoCodigoExterno()));
        return guardados;
    }

    private static GeoPoint ponto(String codigo, String lat, String externo) {
        return new GeoPoint(codigo, lat, "-52.6", "Rua " + codigo, 150, externo);
    }

    private static Date data(int hora, int minuto, int segundo) {
        return new GregorianCalendar(2026, 11, 17, hora, minuto, segundo).getTime();
    }

    private MotoristaAjudante guardarMotorista(GeoPoint posicao, String token) {
        DaoMotoristaAjudante dao = new DaoMotoristaAjudante(ctx);
        return dao.findById((int) dao.addMotoristaAjudante(new MotoristaAjudante(0, 12, "Marcos", "MLZ-4821", posicao, "M-301", token, 301)));
    }

    @Test
    public void usuarioApp() {
        DaoUsuarioApp dao = new DaoUsuarioApp(ctx);
        int id1 = (int) dao.addUsuarioApp(new UsuarioApp(0, 1001, 10, "Oeste Log", 5, "Ana Paula", "A", "A", "S", "logo.png"));
        int id2 = (int) dao.addUsuarioApp(new UsuarioApp(0, 2001, 10, "Oeste Log", 6, "Marcos", "M", "A", "N", null));

        UsuarioApp u = dao.findById(id1);
        assertEquals(campos(id1, 1001, 10, 5, "A", "A", "S", "logo.png", "Oeste Log", "Ana Paula"), campos(u.getId(), u.getUsacodigo(),
                u.getUsacliente(), u.getUsuausuario(), u.getUsaperfil(), u.getUsastatus(), u.getUsarastreado(), u.getUsaimage(), u.getClnome(), u.getUsuanome()));
        assertNull(dao.findById(id2).getUsaimage());

        dao.deleteUsuarioApp(u);
        assertEquals(0, dao.findById(id1).getId());
        assertEquals("M", dao.findById(id2).getUsaperfil());
        dao.deleteAllUsuarioApp();
        assertEquals(0, dao.findById(id2).getId());
    }

    @Test
    public void motoristaAjudante() {
        MotoristaAjudante m = guardarMotorista(guardarPontos(ponto("8101", "-27.09", "11001")).get(0), "tok-a");
        DaoMotoristaAjudante dao = new DaoMotoristaAjudante(ctx);
        int id2 = (int) dao.addMotoristaAjudante(new MotoristaAjudante(0, 13, "Jeferson", "QIB-7D35", null, "A-302", "tok-b", 302));

        assertEquals(campos(m.getId(), 12, "Marcos", "MLZ-4821", "M-301", "tok-a", 301, "-27.09"), campos(dao.finByToken("tok-a").getId(),
                m.getPrefixoVeiculo(), m.getName(), m.getPlacaVeiculo(), m.getCodigo_motorista_ajudante(), m.getAuth_token(), m.getMtcodigo(),
                m.getUltimaPosicao().getLatitude()));
        MotoristaAjudante semPosicao = dao.findById(id2);
        assertEquals("Jeferson", semPosicao.getName());
        assertNull(semPosicao.getUltimaPosicao().getLatitude());
        assertEquals(0, dao.finByToken("tok-x").getId());

        dao.deleteMotoristaAjudante(m);
        assertEquals(0, dao.findById(m.getId()).getId());
        dao.deleteAllMotoristaAjudante();
        assertEquals(0, dao.finByToken("tok-b").getId());
    }

    @Test
    public void veiculo() {
        DaoVeiculo dao = new DaoVeiculo(ctx);
        assertTrue(dao.findAll().isEmpty());
        int id1 = (int) dao.addVeiculo(new Veiculo(0, 101, "12", "MLZ-4821", "9BM1", 8500.5, 42.25, 650.5, 30, "10:00",
                1.75, 7, 55101, 301, 302, 90, "Caminhão baú", "A", "-27.09", "-52.61"));
        dao.addVeiculo(new Veiculo(0, 102, "13", "QIB-7D35", "9BM2", 1200, 8, 400, 12, "08:00", 1, 7, 55102, 303, 0, 80, "Van", "A", "-27.1", "-52.62"));

        Veiculo v = dao.findById(id1);
        assertEquals(campos(101, "12", "MLZ-4821", "9BM1", 8500.5, 42.25, 650.5, 30, "10:00", 1.75, 7, 55101, 301, 302, 90, "Caminhão baú", "A", "-27.09", "-52.61"),
                campos(v.getVecodigo(), v.getVeprefixo(), v.getVeplaca(), v.getVechassi(), v.getVemaxpeso(), v.getVecubagem(), v.getVeautonomia(),
                        v.getVemaxentregas(), v.getVemaxhoras(), v.getVecusto(), v.getVeproprietario(), v.getVemodulo(), v.getVemotorista(),
                        v.getVeajudante(), v.getVevelocidademax(), v.getVedescricao(), v.getVestatus(), v.getMoultimaLat(), v.getMoultimaLong()));
        assertEquals(2, dao.findAll().size());

        dao.deleteVeiculo(v);
        assertEquals(0, dao.findById(id1).getId());
        assertEquals("QIB-7D35", dao.findAll().get(0).getVeplaca());
        dao.removeAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void ajudante() {
        DaoAjudante dao = new DaoAjudante(ctx);
        dao.addAjudante(new Ajudante(0, 302, "Jeferson Lopes", "49 99999-0001", "J", 10));
        dao.addAjudante(new Ajudante(0, 304, "Paulo Reis", "49 99999-0002", "J", 10));

        List<Ajudante> todos = dao.findAll();
        assertEquals(2, todos.size());
        Ajudante a = dao.findById(todos.get(0).getId());
        assertEquals(campos(302, "Jeferson Lopes", "49 99999-0001", "J", 10),
                campos(a.getMtcodigo(), a.getMtnome(), a.getMttelefone(), a.getMtperfil(), a.getMtcliente()));

        dao.deleteAjudante(a);
        assertEquals(0, dao.findById(a.getId()).getId());
        assertEquals("Paulo Reis", dao.findAll().get(0).getMtnome());
        dao.removeAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void bilhete() {
        MotoristaAjudante motorista = guardarMotorista(null, "tok-a");
        DaoBilhete dao = new DaoBilhete(ctx);
        dao.addBilhete(new Bilhete(55101, "-27.09", "-52.61", 1, 2, 64, 1, "MLZ-4821", motorista, data(8, 5, 9), data(8, 5, 30), 3));
        dao.addBilhete(new Bilhete(55101, "-27.1", "-52.62", 0, 5, 0, 0, "MLZ-4821", motorista, data(9, 0, 0), null, null));

        List<Bilhete> todos = dao.findAll();
        assertEquals(2, todos.size());
        Bilhete b = dao.findById(todos.get(0).getId());
        assertEquals(campos(55101, "-27.09", "-52.61", 1, 2, 64, 1, "MLZ-4821", "tok-a", data(8, 5, 9), data(8, 5, 30), 3),
                campos(b.getBicodigomodulo(), b.getBilatitude(), b.getBilongitude(), b.getBiignicao(), b.getBidirecao(), b.getBivelocidade(),
                        b.getBimovimento(), b.getBiplaca(), b.getBimotorista().getAuth_token(), b.getDataEvento(), b.getDataProcessamento(),
                        b.getMotivoTransmissao()));
        assertNull(todos.get(1).getDataProcessamento());

        dao.deleteBilhete(b);
        assertEquals(0, dao.findById(b.getId()).getId());
        assertEquals(1, dao.findAll().size());
        dao.deleteAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void tbEvento() {
        DaoTBEvento dao = new DaoTBEvento(ctx);
        dao.addTBEvento(new TBEvento(0, 14, data(10, 0, 0), data(10, 0, 5), 301, new LatLng(-27.09, -52.61), "porta"));
        dao.addTBEvento(new TBEvento(0, 16, data(11, 0, 0), data(11, 0, 5), 301, null, "almoço"));

        List<TBEvento> todos = dao.findAll();
        assertEquals(2, dao.findAllJornada().size());
        TBEvento e = dao.findById(todos.get(0).getId());
        assertEquals(campos(14, "porta", 301, new LatLng(-27.09, -52.61), data(10, 0, 0), data(10, 0, 5)), campos(e.getCodigoEvento(),
                e.getParametro(), e.getMotoristaAjudante(), e.getLocalEvento(), e.getDataEvento(), e.getDataProcessamento()));
        assertNull(todos.get(1).getLocalEvento());

        dao.deleteTBEvento(e);
        assertEquals(0, dao.findById(e.getId()).getId());
        dao.deleteTBEventoAll();
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void almocoJantaLeSeuPontoDeReferenciaENaoAPosicao() {
        List<GeoPoint> pontos = guardarPontos(ponto("8001", "-27.08", "10001"), ponto("8101", "-27.09", "11001"));
        PontoReferencia ref = new PontoReferencia();
        ref.setPoint(pontos.get(0));
        ref.setTipo("R");
        ref.setDescricao("Restaurante");
        DaoReferencePoint daoRef = new DaoReferencePoint(ctx);
        daoRef.addReferencePoint(asList(ref));
        ref = daoRef.findAll().get(0);
        GeoPoint posicao = pontos.get(1);
        assertTrue(posicao.getId() != ref.getId());

        DaoAlmocoJanta dao = new DaoAlmocoJanta(ctx);
        dao.addAlmocoJnata(new AlmocoJanta(0, data(12, 30, 0), guardarMotorista(null, "tok-a"), ref, posicao));
        dao.addAlmocoJnata(new AlmocoJanta(0, data(19, 0, 0), guardarMotorista(null, "tok-b"), null, null));

        AlmocoJanta a = dao.findById(1);
        assertEquals(campos(data(0, 0, 0), "tok-a", "11001", ref.getId(), "Restaurante"), campos(a.getDate(),
                a.getMotoristaAjudante().getAuth_token(), a.getPosition().getPoCodigoExterno(), a.getPontoReferencia().getId(),
                a.getPontoReferencia().getDescricao()));
        assertEquals(0, dao.findById(2).getPontoReferencia().getId());

        dao.deleteAlmocoJanta(a);
        assertEquals(0, dao.findById(1).getId());
    }

    @Test
    public void geoPoint() {
        GeoPoint semCampos = new GeoPoint();
        semCampos.setLatitude("-27.2");
        semCampos.setLongitude("-52.7");
        daoGeo.addGeoPoint(asList(new GeoPoint("8101", "-27.09", "-52.61", "Rua A", 80, "11001"), semCampos));

        assertEquals(2, daoGeo.getAll().size());
        GeoPoint p = daoGeo.findById(daoGeo.findByPontCode("11001").getId());
        assertEquals(campos("8101", "-27.09", "-52.61", "Rua A", 80, "11001"),
                campos(p.getPointCode(), p.getLatitude(), p.getLongitude(), p.getEndereco(), p.getRaio(), p.getPoCodigoExterno()));
        GeoPoint vazio = daoGeo.findByPontCode("");
        assertEquals(campos("0", "-27.2", "", 0), campos(vazio.getPointCode(), vazio.getLatitude(), vazio.getEndereco(), vazio.getRaio()));
        assertNull(daoGeo.findByPontCode("CLI-9999").getLatitude());

        daoGeo.deleteGeoPoint(p);
        assertEquals(0, daoGeo.findById(p.getId()).getId());
        assertEquals(1, daoGeo.getAll().size());
        daoGeo.deleteAll();
        assertTrue(daoGeo.getAll().isEmpty());
    }

    @Test
    public void pontoReferenciaApagadoLevaSeuGeoPoint() {
        List<GeoPoint> pontos = guardarPontos(ponto("8001", "-27.08", "10001"), ponto("8002", "-27.1", "10002"));
        List<PontoReferencia> novos = new ArrayList<>();
        for (GeoPoint p : pontos) {
            PontoReferencia r = new PontoReferencia();
            r.setPoint(p);
            r.setRaio(p.getRaio());
            r.setTipo("R");
            r.setDescricao("CD " + p.getPointCode());
            novos.add(r);
        }
        DaoReferencePoint dao = new DaoReferencePoint(ctx);
        dao.addReferencePoint(novos);

        List<PontoReferencia> todos = dao.findAll();
        assertEquals(2, todos.size());
        assertEquals("10002", todos.get(1).getPoint().getPoCodigoExterno());
        PontoReferencia r = dao.findById(todos.get(0).getId());
        assertEquals(campos(150, "R", "CD 8001", "-27.08"), campos(r.getRaio(), r.getTipo(), r.getDescricao(), r.getPoint().getLatitude()));

        dao.deleteReferencePoint(r);
        assertEquals(0, dao.findById(r.getId()).getId());
        assertNull(daoGeo.findById(pontos.get(0).getId()).getLatitude());
        assertEquals("-27.1", daoGeo.findById(pontos.get(1).getId()).getLatitude());
        dao.deleteAllReferencePoint();
        assertTrue(dao.findAll().isEmpty());
        assertTrue(daoGeo.getAll().isEmpty());
    }

    /** A reference point finds its geo point by the id it keeps, also when that id is not the point code. */
    @Test
    public void pontoReferenciaAchaSeuGeoPointPeloId() {
        GeoPoint semId = new GeoPoint();
        semId.setPointCode("8001");
        semId.setLatitude("-27.08");
        semId.setLongitude("-52.64");
        semId.setPoCodigoExterno("10001");
        PontoReferencia r = new PontoReferencia();
        r.setPoint(guardarPontos(semId).get(0));
        r.setTipo("R");
        r.setDescricao("CD");
        DaoReferencePoint dao = new DaoReferencePoint(ctx);
        dao.addReferencePoint(asList(r));

        assertEquals("-27.08", dao.findAll().get(0).getPoint().getLatitude());
    }

    /** A batch with one bad entry stores nothing and says so, instead of keeping the rows before it. */
    @Test
    public void loteComFalhaNaoGuardaNadaEDevolveMenosUm() {
        assertEquals(-1, daoGeo.addGeoPoint(asList(ponto("8001", "-27.08", "10001"), ponto("CLI-8002", "-27.1", "10002"))));
        assertTrue(daoGeo.getAll().isEmpty());
        assertEquals(1, daoGeo.addGeoPoint(asList(ponto("8001", "-27.08", "10001"))));

        DaoRota daoRota = new DaoRota(ctx);
        Rotas r1 = new Rotas(9001, "2026-12-17", 8001, 8001, "A", "MLZ-4821");
        assertEquals(-1, daoRota.addRoute(asList(r1, null)));
        assertTrue(daoRota.allRoute().isEmpty());
        assertEquals(1, daoRota.addRoute(asList(r1)));

        DaoItemRota dao = new DaoItemRota(ctx);
        assertEquals(-1, dao.addItemRota(asList(new ItensRotas(90011, 10, "Mercado A", "MLZ-4821", 1, "P", "11001", r1, null, null, 4.5, 850),
                new ItensRotas(90031, 10, "Mercado C", "MLZ-4821", 2, "P", "11003", null, null, null, 1, 10))));
        assertTrue(dao.getAllItensRoutes().isEmpty());
    }

    @Test
    public void rota() {
        DaoRota dao = new DaoRota(ctx);
        dao.addRoute(asList(new Rotas(9002, "2026-12-17", 8001, 8002, "P", "MLZ-4821"),
                new Rotas(9001, "2026-12-17", 8003, 8001, "A", "MLZ-4821"), new Rotas(9101, "2026-12-17", 8501, 8501, "A", "IZR-6C48")));

        List<Rotas> doVeiculo = dao.getAllRoute("MLZ-4821");
        assertEquals(asList(9001, 9002), asList(doVeiculo.get(0).getRoCodigo(), doVeiculo.get(1).getRoCodigo()));
        assertTrue(dao.getAllRoute("XXX-0000").isEmpty());
        assertEquals(3, dao.allRoute().size());
        Rotas r = dao.findById(9002);
        assertEquals(campos("2026-12-17", 8001, 8002, "P", "MLZ-4821"),
                campos(r.getRoData(), r.getRoPontoSaida(), r.getRoPontoRetorno(), r.getRoStatus(), r.getRoPlaca()));
        assertNull(dao.findById(1));

        dao.updateStatusRota(9002, "F");
        assertEquals("F", dao.findById(9002).getRoStatus());
        dao.deleteById(9002);
        assertNull(dao.findById(9002));
        dao.deleteAll();
        assertTrue(dao.allRoute().isEmpty());
    }

    @Test
    public void itemRota() {
        guardarPontos(ponto("8101", "-27.09", "11001"), ponto("8102", "-27.11", "11002"));
        DaoJustificativa daoJ = new DaoJustificativa(ctx);
        daoJ.addJustificativa(new ArrayList<>(asList(new Justificativas(1, "Cliente ausente", 10))));
        DaoRota daoRota = new DaoRota(ctx);
        daoRota.addRoute(asList(new Rotas(9001, "2026-12-17", 8001, 8001, "A", "MLZ-4821"), new Rotas(9002, "2026-12-17", 8001, 8002, "P", "MLZ-4821")));
        Rotas r1 = daoRota.findById(9001);
        DaoItemRota dao = new DaoItemRota(ctx);
        dao.addItemRota(asList(new ItensRotas(90012, 10, "Mercado B", "MLZ-4821", 2, "F", "11002", r1, null, null, 0.8, 120.5),
                new ItensRotas(90011, 10, "Mercado A", "MLZ-4821", 1, "P", "11001", r1, null, daoJ.findById(1), 4.5, 850),
                new ItensRotas(90021, 10, "Mercado A", "MLZ-4821", 3, "A", "11001", daoRota.findById(9002), null, null, 3, 640)));

        List<ItensRotas> todos = dao.getAllItensRoutes();
        assertEquals(asList(90011, 90012, 90021), asList(todos.get(0).getIrcodigo(), todos.get(1).getIrcodigo(), todos.get(2).getIrcodigo()));
        ItensRotas i = dao.findById(90011);
        assertEquals(campos(10, "Mercado A", "MLZ-4821", 1, "P", "11001", 9001, "-27.09", "Cliente ausente", 4.5, 850.0),
                campos(i.getIrcliente(), i.getIrnome(), i.getIrplaca(), i.getIrordem(), i.getIrstatus(), i.getIrcodigoexterno(),
                        i.getIrrota().getRoCodigo(), i.getIrponto().getLatitude(), i.getIrjustificativa().getJudescricao(), i.getIrcubagem(), i.getIrpeso()));
        assertNull(dao.findById(90012).getIrjustificativa());
        assertNull(dao.findById(99999));
        assertEquals(2, dao.findMultiplesItens(9001).size());
        assertTrue(dao.findMultiplesItens(9999).isEmpty());
        Map<Integer, List<ItensRotas>> porRota = dao.getAllIR(asList(9001, 9002));
        assertEquals(asList(9001, 9002), new ArrayList<>(porRota.keySet()));
        assertEquals(asList(2, 1), asList(porRota.get(9001).size(), porRota.get(9002).size()));

        dao.updateStatusItemRota(90021, "F");
        dao.updateJusificativaItemRota(90021, 1);
        assertEquals(campos("F", 1), campos(dao.findById(90021).getIrstatus(), dao.findById(90021).getIrjustificativa().getJucodigo()));
        dao.deleteById(i);
        assertNull(dao.findById(90011));
        dao.deleteAll();
        assertTrue(dao.getAllItensRoutes().isEmpty());
        assertTrue(daoRota.allRoute().isEmpty());
        assertTrue(daoJ.getAllJustificativa().isEmpty());
    }

    @Test
    public void justificativa() {
        DaoJustificativa dao = new DaoJustificativa(ctx);
        assertTrue(dao.getAllJustificativa().isEmpty());
        dao.addJustificativa(new ArrayList<>(asList(new Justificativas(1, "Cliente ausente", 10), new Justificativas(2, "Estabelecimento fechado", 10))));

        assertEquals(2, dao.getAllJustificativa().size());
        Justificativas j = dao.findById(2);
        assertEquals(campos(2, "Estabelecimento fechado", 10), campos(j.getJucodigo(), j.getJudescricao(), j.getJucliente()));
        assertNull(dao.findById(3));

        dao.deleteById(2);
        assertNull(dao.findById(2));
        assertEquals("Cliente ausente", dao.getAllJustificativa().get(0).getJudescricao());
        dao.deleteAll();
        assertTrue(dao.getAllJustificativa().isEmpty());
    }
}
